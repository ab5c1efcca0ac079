-- Seed data: small endgame positions (at most 5 pieces, kings included), each checked with Debian's
-- stockfish 15.1 over UCI (script not kept): legality (one king each, no pawn on rank 1/8, the side
-- not to move not in check), the move is in `go perft 1`'s list, and the result with `go depth N`.
-- "mate N" is stockfish's own mate score at that depth (a forced mate it found; for the long ones
-- not necessarily the shortest). For KPK stockfish's evaluation uses its exact KPK bitbase.
-- Mate-in-N puzzles were also checked exhaustively over perft move lists: mate in N exists, none in
-- N-1. Events and player names ("first!second") are invented.

-- END_GAME: the FEN has the opponent to move; it plays EGM_LASTMOVE, then EGM_WINNER wins.
INSERT INTO END_GAME (EGM_ID, EGM_FEN, EGM_RATING, EGM_WINNER, EGM_ACTUALWINNER, EGM_LASTNO, EGM_LASTMOVE,
  EGM_EVENT, EGM_YEAR, EGM_WHITE, EGM_BLACK, EGM_CLASS, EGM_FREE,
  EGM_HQ, EGM_HB, EGM_HN, EGM_HR, EGM_HP, EGM_CQ, EGM_CB, EGM_CN, EGM_CR, EGM_CP) VALUES
-- KQ v K; after 61...Ke5-e4 stockfish depth 30: White mates in 8.
(1001, '8/8/8/4k3/8/8/8/3QK3 b', 'E', 'W', 'W', 61, 'Ke5-e4', 'Club Championship', '2018', 'Anna!Berg', 'Tom!Field', 'KQK', 'Y', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0),
-- KRR v K (Black's rooks); after 58.Kd4-e5 stockfish depth 30: Black mates in 8.
(1002, '1r6/6r1/8/8/3K4/8/8/6k1 w', 'E', 'B', 'B', 58, 'Kd4-e5', 'County League', '2019', 'Paul!Hart', 'Mia!Stone', 'KRRK', 'Y', 0, 0, 0, 2, 0, 0, 0, 0, 0, 0),
-- KP v K, pawn on e7; after 49...Kf5-f6 stockfish depth 30: White mates in 7 (e8=Q).
(1003, '8/4P3/3K4/5k2/8/8/8/8 b', 'E', 'W', 'W', 49, 'Kf5-f6', 'Autumn Open', '2020', 'Lena!Voss', 'Omar!Reid', 'KPK', 'N', 0, 0, 0, 0, 1, 0, 0, 0, 0, 0),
-- KR v K; after 67...Kf3-f2 stockfish depth 30: White mates in 8.
(1004, '8/8/8/8/8/5k2/3K4/6R1 b', 'M', 'W', 'W', 67, 'Kf3-f2', 'Spring Congress', '2017', 'Ivan!Kral', 'Rosa!Lind', 'KRK', 'Y', 0, 0, 0, 1, 0, 0, 0, 0, 0, 0),
-- KP v K (Black's pawn d3); after 55.Kd1-e1 stockfish depth 30: Black mates in 19 (55...Ke3 takes the opposition).
(1005, '8/8/8/8/3k4/3p4/8/3K4 w', 'M', 'B', 'B', 55, 'Kd1-e1', 'Rapid Cup', '2021', 'Ben!Shaw', 'Nina!Falk', 'KPK', 'N', 0, 0, 0, 0, 1, 0, 0, 0, 0, 0),
-- KQ v KP (White's pawn f2); after 63.Ke1-e2 stockfish depth 30: Black mates in 10.
(1006, '8/8/8/8/8/1k4q1/5P2/4K3 w', 'M', 'B', 'B', 63, 'Ke1-e2', 'Summer Open', '2016', 'Carl!Moss', 'Eva!Quinn', 'KQKP', 'N', 1, 0, 0, 0, 0, 0, 0, 0, 0, 1),
-- KQ v KR (Philidor's position); after 71...Kd8-e8 stockfish depth 30: White mates in 7. The game was drawn.
(1007, '3k4/2r5/3K4/8/8/8/8/7Q b', 'H', 'W', 'D', 71, 'Kd8-e8', 'Club Championship', '2015', 'Tom!Field', 'Paul!Hart', 'KQKR', 'Y', 1, 0, 0, 0, 0, 0, 0, 0, 1, 0),
-- KQ v KP (Black's pawn d2); after 59...Ke2-e1 stockfish depth 30: White mates in 18.
(1008, '8/8/8/8/6Q1/8/3pk3/K7 b', 'H', 'W', 'W', 59, 'Ke2-e1', 'County League', '2022', 'Mia!Stone', 'Ivan!Kral', 'KQKP', 'N', 1, 0, 0, 0, 0, 0, 0, 0, 0, 1),
-- KR v KP (White's pawn b4); after 47.b4-b5 stockfish depth 30: Black mates in 23.
(1009, '8/8/2k5/8/1P6/1K6/8/5r2 w', 'H', 'B', 'B', 47, 'b4-b5', 'Winter Open', '2014', 'Omar!Reid', 'Anna!Berg', 'KRKP', 'N', 0, 0, 0, 1, 0, 0, 0, 0, 0, 1),
-- KBN v K (light bishop, mate on a8); after 82...Kb8-c8 stockfish depth 30: White mates in 17.
(1010, '1k6/8/1K6/2N5/8/8/8/5B2 b', 'X', 'W', 'W', 82, 'Kb8-c8', 'Masters Invitational', '2013', 'Rosa!Lind', 'Ben!Shaw', 'KBNK', 'Y', 0, 1, 1, 0, 0, 0, 0, 0, 0, 0),
-- KQ v KP (White's pawn c7, Black's king near); after 66.Kd5-d6 stockfish depth 30: Black mates in 23. The game was drawn.
(1011, '8/2P5/8/3K4/8/1k6/8/6q1 w', 'X', 'B', 'D', 66, 'Kd5-d6', 'Autumn Open', '2023', 'Nina!Falk', 'Carl!Moss', 'KQKP', 'N', 1, 0, 0, 0, 0, 0, 0, 0, 0, 1),
-- KQ v KR (Black's queen); after 74.Rg2-g1 stockfish depth 30: Black mates in 14.
(1012, '7K/8/8/3k4/8/5q2/6R1/8 w', 'X', 'B', 'B', 74, 'Rg2-g1', 'Rapid Cup', '2012', 'Eva!Quinn', 'Lena!Voss', 'KQKR', 'N', 1, 0, 0, 0, 0, 0, 0, 0, 1, 0);

-- END_CHECKMATES: the FEN ends with the side that plays ECM_MOVE; the player then mates in exactly
-- ECM_MATEIN (exhaustive search and stockfish depth 24 agree on each).
INSERT INTO END_CHECKMATES (ECM_ID, ECM_FEN, ECM_MOVE, ECM_LEVEL, ECM_MATEIN, ECM_PIECES, ECM_TOTAL) VALUES
-- after Kb8-a8: Qc1-c8 mate; mate in 1.
(3001, '1k6/8/1K6/8/8/8/8/2Q5 b', 'Kb8-a8', 1, 1, 'KQK', 0),
-- after Kg8-h8: Ra1-a8 mate; mate in 1.
(3002, '6k1/8/6K1/8/8/8/8/R7 b', 'Kg8-h8', 1, 1, 'KRK', 0),
-- after b2-b1=Q: Rg1xb1, Kh7, Rb1-h1 mate; mate in 2.
(3003, '7k/5K2/8/8/8/8/1p6/6R1 b', 'b2-b1Q', 2, 2, 'KRKP', 0),
-- after Kg1-h1, Black mates in 2 with the rooks.
(3004, '8/1r6/8/5r2/8/3k4/8/6K1 w', 'Kg1-h1', 2, 2, 'KRRK', 0),
-- after Ka6-a7, White mates in 3.
(3005, '8/8/k1K5/8/2p5/5Q2/8/8 b', 'Ka6-a7', 3, 3, 'KQKP', 0),
-- after Nh8-f7, Black mates in 3.
(3006, '2K4N/8/2k5/8/8/8/8/4q3 w', 'Nh8-f7', 3, 3, 'KQKN', 0);

-- COURSE: module 1 is free except its last game, module 2 is full version only. The FEN ends with
-- the side to move, which is the player's side; header rows (CRS_ORDER 0) show their first game.
INSERT INTO COURSE (CRS_ID, CRS_LEVEL, CRS_ORDER, CRS_FEN, CRS_AIM, CRS_HEADER, CRS_TEXT, CRS_DIALOG, CRS_FREE) VALUES
(2001, 1, 0, '8/8/8/3k4/8/8/8/4KQ2 w', 'W', 'Mating with the Queen', 'King and queen against a lone king: drive the king to the edge and mate it without giving stalemate.', '', 'Y'),
-- KQ v K, White to move: stockfish depth 30 mates in 12.
(2002, 1, 1, '8/8/8/3k4/8/8/8/4KQ2 w', 'W', 'Queen Mate 1', 'White to play and mate. Cut the king off with the queen, then bring your own king up.', 'Box the king in with the queen.', 'Y'),
-- KQ v K, Black to move: stockfish depth 30 mates in 12.
(2003, 1, 2, 'q7/8/8/8/3K4/8/8/6k1 b', 'B', 'Queen Mate 2', 'Black to play and mate. The same method works with the colours reversed.', 'Shrink the king''s box one move at a time.', 'Y'),
-- KQ v K, White to move: stockfish depth 30 mates in 6.
(2004, 1, 3, '8/8/8/8/8/2k5/8/K6Q w', 'W', 'Queen Mate 3', 'White to play and mate. Watch out for stalemate when the king reaches the edge.', '', 'N'),
(2005, 2, 0, '8/3k4/8/8/3K4/3P4/8/8 w', 'W', 'King and Pawn', 'King and pawn against king: the key squares and the opposition decide whether the pawn queens.', '', 'N'),
-- KP v K, White to move: stockfish depth 30 finds a mate in 43; per move at depth 20 Kc5, Kd5, Ke5 win
-- (about +7, KPK bitbase) and the other moves draw (about 0.00).
(2006, 2, 1, '8/3k4/8/8/3K4/3P4/8/8 w', 'W', 'Key Squares', 'White to play and win. Get your king to one of the key squares in front of the pawn.', 'Your king leads, the pawn follows.', 'N'),
-- KP v K, Black to move: 0.00 at depth 30; per move at depth 20 only Ke7-d7 draws, the others lose (about -7).
(2007, 2, 2, '8/4k3/8/3K4/3P4/8/8/8 b', 'D', 'The Opposition', 'Black to play and draw. Only one move keeps the white king out.', 'Take the opposition.', 'N'),
-- KP v K, Black to move: +8.26 at depth 30 (KPK bitbase); per move at depth 20 Kc4, Kd4, Ke4 win, the others draw.
(2008, 2, 3, '8/8/3p4/3k4/8/8/3K4/8 b', 'B', 'Key Squares for Black', 'Black to play and win. Reach a key square in front of your pawn.', '', 'N'),
-- KP v K, Black to move: 0.00 at depth 30; per move at depth 22 Kd4, Ke4, Kd5, Kd6, Ke6 draw and Kf4, Kf5, Kf6 lose.
(2009, 2, 4, '8/8/8/4k3/P7/8/8/7K b', 'D', 'The Square of the Pawn', 'Black to play and draw. Step into the pawn''s square and catch it.', '', 'N');
