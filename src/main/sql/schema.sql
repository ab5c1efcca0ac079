-- Schema of the app's SQL server (MySQL dialect), with the tables and columns the screens read and
-- write (GameBrowser, CourseScreen, ChallengeScreen, PlayScreen, UsersScreen, BestMovesLoader).
-- Table names are upper case: the screens spell them so and MySQL/MariaDB compares them by case.
-- Columns the code parses as numbers default to 0 and Y/N flags to 'N', so a row inserted with its
-- ids only reads as "0" / "N".

-- '0000-00-00 00:00:00' (DEVICES.DVC_CC_DATE: trial not started) needs a mode without NO_ZERO_DATE.
SET sql_mode = 'NO_ENGINE_SUBSTITUTION';

-- Game ids: END_GAME 1001.., COURSE 2001.., END_CHECKMATES 3001.. (USER_GAMES.USG_GAME_ID refers
-- to any of the three, so the ranges must not overlap).

-- Game browser positions. EGM_FEN has the opponent to move, who plays EGM_LASTMOVE first; then
-- EGM_WINNER (W/B, the player's side) is to move and wins. EGM_ACTUALWINNER: W/B/D, the real
-- game's outcome. EGM_H? = the player's pieces, EGM_C? = the opponent's (kings not counted).
CREATE TABLE END_GAME (
  EGM_ID int NOT NULL PRIMARY KEY,
  EGM_FEN varchar(100) NOT NULL,
  EGM_RATING char(1) NOT NULL,
  EGM_WINNER char(1) NOT NULL,
  EGM_ACTUALWINNER char(1) NOT NULL,
  EGM_LASTNO int NOT NULL DEFAULT 0,
  EGM_LASTMOVE varchar(10) NOT NULL DEFAULT '',
  EGM_EVENT varchar(100) NOT NULL DEFAULT '',
  EGM_YEAR varchar(4) NOT NULL DEFAULT '',
  EGM_WHITE varchar(100) NOT NULL DEFAULT '',
  EGM_BLACK varchar(100) NOT NULL DEFAULT '',
  EGM_CLASS varchar(20) NOT NULL,
  EGM_FREE char(1) NOT NULL DEFAULT 'N',
  EGM_HQ int NOT NULL DEFAULT 0,
  EGM_HB int NOT NULL DEFAULT 0,
  EGM_HN int NOT NULL DEFAULT 0,
  EGM_HR int NOT NULL DEFAULT 0,
  EGM_HP int NOT NULL DEFAULT 0,
  EGM_CQ int NOT NULL DEFAULT 0,
  EGM_CB int NOT NULL DEFAULT 0,
  EGM_CN int NOT NULL DEFAULT 0,
  EGM_CR int NOT NULL DEFAULT 0,
  EGM_CP int NOT NULL DEFAULT 0,
  KEY EGM_RATING (EGM_RATING)
) DEFAULT CHARSET=utf8mb4;

-- Checkmate Challenge puzzles. ECM_FEN ends with the side that plays ECM_MOVE first (the
-- opponent); the player then mates in exactly ECM_MATEIN moves.
CREATE TABLE END_CHECKMATES (
  ECM_ID int NOT NULL PRIMARY KEY,
  ECM_FEN varchar(100) NOT NULL,
  ECM_MOVE varchar(10) NOT NULL DEFAULT '',
  ECM_LEVEL int NOT NULL,
  ECM_MATEIN int NOT NULL,
  ECM_PIECES varchar(20) NOT NULL,
  ECM_TOTAL int NOT NULL DEFAULT 0,
  KEY ECM_LEVEL (ECM_LEVEL)
) DEFAULT CHARSET=utf8mb4;

-- Endgame course. CRS_ORDER 0 = a module's header row, 1.. = its games. CRS_FEN ends with the side
-- to move, which is the player's side. CRS_AIM: 'D' = draw, else the winner's letter.
CREATE TABLE COURSE (
  CRS_ID int NOT NULL PRIMARY KEY,
  CRS_LEVEL int NOT NULL,
  CRS_ORDER int NOT NULL,
  CRS_FEN varchar(100) NOT NULL,
  CRS_AIM char(1) NOT NULL,
  CRS_HEADER varchar(100) NOT NULL DEFAULT '',
  CRS_TEXT text NOT NULL,
  CRS_DIALOG text NOT NULL,
  CRS_FREE char(1) NOT NULL DEFAULT 'N',
  KEY CRS_LEVEL (CRS_LEVEL, CRS_ORDER)
) DEFAULT CHARSET=utf8mb4;

-- Users per device (ANDROID_ID); USR_LEVEL..USR_PLAYED are the challenge figures for the rank.
CREATE TABLE USERS (
  USR_ID int NOT NULL AUTO_INCREMENT PRIMARY KEY,
  USR_NAME varchar(50) NOT NULL,
  USR_DEVICE_ID varchar(64) NOT NULL,
  USR_ACTIVE char(1) NOT NULL DEFAULT 'Y',
  USR_LEVEL int NOT NULL DEFAULT 0,
  USR_STREAK int NOT NULL DEFAULT 0,
  USR_WINS int NOT NULL DEFAULT 0,
  USR_PLAYED int NOT NULL DEFAULT 0,
  KEY USR_DEVICE_ID (USR_DEVICE_ID)
) DEFAULT CHARSET=utf8mb4;

-- One row per user and game. Suffix T/C/R = Training/Coach/Real mode (C also for course and
-- puzzles). USG_TIME_? in tenths of a second; USG_RESULT_? W/D/L, '' = none yet.
CREATE TABLE USER_GAMES (
  USG_GAME_ID int NOT NULL,
  USG_USR_ID int NOT NULL,
  USG_COUNT int NOT NULL DEFAULT 0,
  USG_LIKED char(1) NOT NULL DEFAULT 'N',
  USG_DATE datetime NULL DEFAULT NULL,
  USG_SCORE_T int NOT NULL DEFAULT 0,
  USG_TIME_T bigint NOT NULL DEFAULT 0,
  USG_MOVES_T int NOT NULL DEFAULT 0,
  USG_RESULT_T char(1) NOT NULL DEFAULT '',
  USG_POINTS_T int NOT NULL DEFAULT 0,
  USG_SCORE_C int NOT NULL DEFAULT 0,
  USG_TIME_C bigint NOT NULL DEFAULT 0,
  USG_MOVES_C int NOT NULL DEFAULT 0,
  USG_RESULT_C char(1) NOT NULL DEFAULT '',
  USG_POINTS_C int NOT NULL DEFAULT 0,
  USG_SCORE_R int NOT NULL DEFAULT 0,
  USG_TIME_R bigint NOT NULL DEFAULT 0,
  USG_MOVES_R int NOT NULL DEFAULT 0,
  USG_RESULT_R char(1) NOT NULL DEFAULT '',
  USG_POINTS_R int NOT NULL DEFAULT 0,
  PRIMARY KEY (USG_USR_ID, USG_GAME_ID)
) DEFAULT CHARSET=utf8mb4;

-- Lite-version trial of the Checkmate Challenge, per device (ANDROID_ID). No seed rows: the app
-- inserts its row (insert ignore) when the trial starts.
CREATE TABLE DEVICES (
  DVC_DEVICE_ID varchar(64) NOT NULL PRIMARY KEY,
  DVC_CC_DATE datetime NOT NULL DEFAULT '0000-00-00 00:00:00'
) DEFAULT CHARSET=utf8mb4;

-- Tablebase cache: BST_FEN is ChessRules.stripMoveNumbers' key, compared with binary (case counts).
-- Not unique: a repeated fire-and-forget insert of the same position adds a row instead of failing.
CREATE TABLE BEST_MOVES (
  BST_FEN varchar(100) CHARACTER SET ascii COLLATE ascii_bin NOT NULL,
  BST_MOVES text NOT NULL,
  KEY BST_FEN (BST_FEN)
) DEFAULT CHARSET=utf8mb4;
