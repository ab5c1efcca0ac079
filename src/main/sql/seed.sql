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
(1002, '1r6/6r1/8/8/3K4/8/8/6k1 w', 'E', 'B', 'B', 58, 'Kd4-e5', 'County League', '2019', 'Paul!Hart', 'Mia!Stone', 'KRRK', 'N', 0, 0, 0, 2, 0, 0, 0, 0, 0, 0),
-- KP v K, pawn on e7; after 49...Kf5-f6 stockfish depth 30: White mates in 7 (e8=Q).
(1003, '8/4P3/3K4/5k2/8/8/8/8 b', 'E', 'W', 'W', 49, 'Kf5-f6', 'Autumn Open', '2020', 'Lena!Voss', 'Omar!Reid', 'KPK', 'Y', 0, 0, 0, 0, 1, 0, 0, 0, 0, 0),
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
-- ECM_MATEIN (exhaustive search and stockfish depth 24 agree on each). Levels 1 to 7, each with six
-- piece sets (the screen skips the last five played); mate in 1 at level 1, 2 at level 2, then 3.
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
(3006, '2K4N/8/2k5/8/8/8/8/4q3 w', 'Nh8-f7', 3, 3, 'KQKN', 0),
-- after Ke1-d1: Ra8-a1 mate; mate in 1.
(3007, 'R7/8/8/8/8/5K2/7R/4k3 b', 'Ke1-d1', 1, 1, 'KRRK', 0),
-- after e7-e8Q: Qd7-d1 mate; mate in 1.
(3008, '8/3qP3/8/8/8/1k6/8/K7 w', 'e7-e8Q', 1, 1, 'KQKP', 0),
-- after Nd7-e5: Qh5-h1 mate; mate in 1.
(3009, '8/3n4/8/7Q/8/K7/8/k7 b', 'Nd7-e5', 1, 1, 'KQKN', 0),
-- after g5-g6: Re5-e8 mate; mate in 1.
(3010, 'K7/8/1k6/4r1P1/8/8/8/8 w', 'g5-g6', 1, 1, 'KRKP', 0),
-- after Kf8-g8, Black mates in 2.
(3011, '5K2/1q6/8/5k2/8/8/8/8 w', 'Kf8-g8', 2, 2, 'KQK', 0),
-- after Kh7-h8, White mates in 2.
(3012, '8/7k/5K2/8/8/8/8/5R2 b', 'Kh7-h8', 2, 2, 'KRK', 0),
-- after Nf6-d5, Black mates in 2.
(3013, 'K7/8/k4N2/8/8/3q4/8/8 w', 'Nf6-d5', 2, 2, 'KQKN', 0),
-- after Kb2-a3, White mates in 2.
(3014, '8/2R5/8/7Q/8/8/1k2K3/8 b', 'Kb2-a3', 2, 2, 'KQRK', 0),
-- after Kh8-g7, White mates in 3.
(3015, '7k/8/8/7K/8/7Q/8/8 b', 'Kh8-g7', 3, 3, 'KQK', 0),
-- after Kh1-h2, Black mates in 3.
(3016, '8/8/8/5r2/8/5k2/8/7K w', 'Kh1-h2', 3, 3, 'KRK', 0),
-- after Kg8-f7, White mates in 3.
(3017, '6k1/1K6/R7/3R4/8/8/8/8 b', 'Kg8-f7', 3, 3, 'KRRK', 0),
-- after Bh1-e4, Black mates in 3.
(3018, '8/8/8/8/8/2k4q/K7/7B w', 'Bh1-e4', 3, 3, 'KQKB', 0),
-- after Kd8-d7, Black mates in 3.
(3019, '3K4/6k1/8/8/8/8/8/qr6 w', 'Kd8-d7', 4, 3, 'KQRK', 0),
-- after Ka8-b8, White mates in 3.
(3020, 'k7/8/3K4/8/8/8/3RB3/8 b', 'Ka8-b8', 4, 3, 'KRBK', 0),
-- after Kh2-g2, Black mates in 3.
(3021, '8/4b3/8/8/8/q3k3/7K/8 w', 'Kh2-g2', 4, 3, 'KQBK', 0),
-- after Kg1-f2, White mates in 3.
(3022, '8/6N1/8/4Q3/8/7K/8/6k1 b', 'Kg1-f2', 4, 3, 'KQNK', 0),
-- after Ne3-c2, Black mates in 3.
(3023, 'K7/2k5/8/8/8/3rN3/8/8 w', 'Ne3-c2', 4, 3, 'KRKN', 0),
-- after d2-d1Q, White mates in 3.
(3024, '7k/8/5K2/8/8/3R4/3p4/8 b', 'd2-d1Q', 4, 3, 'KRKP', 0),
-- after Rg6-g4, White mates in 3.
(3025, '7Q/8/6r1/8/8/2K5/8/k7 b', 'Rg6-g4', 5, 3, 'KQKR', 0),
-- after Kg8-h7, Black mates in 3.
(3026, 'b3kbK1/8/8/8/8/8/8/8 w', 'Kg8-h7', 5, 3, 'KBBK', 0),
-- after Kb8-c8, White mates in 3.
(3027, '1k4N1/7R/1K6/8/8/8/8/8 b', 'Kb8-c8', 5, 3, 'KRNK', 0),
-- after Ka6-b6, Black mates in 3.
(3028, '8/8/K3k3/8/8/5q2/p7/8 w', 'Ka6-b6', 5, 3, 'KQPK', 0),
-- after Kh1-g1, White mates in 3.
(3029, '7R/8/7P/8/8/8/4K3/7k b', 'Kh1-g1', 5, 3, 'KRPK', 0),
-- after Bc6-d5, Black mates in 3.
(3030, 'K7/8/1kB5/8/6r1/8/8/8 w', 'Bc6-d5', 5, 3, 'KRKB', 0),
-- after Kf8-f7, White mates in 3.
(3031, '5k2/8/2K5/8/8/p5R1/8/3Q4 b', 'Kf8-f7', 6, 3, 'KQRKP', 0),
-- after Kg8-f7, Black mates in 3.
(3032, '6K1/8/r3r3/6k1/P7/8/8/8 w', 'Kg8-f7', 6, 3, 'KRRKP', 0),
-- after Ng7-e6, White mates in 3.
(3033, '1k6/6n1/1KR5/8/5R2/8/8/8 b', 'Ng7-e6', 6, 3, 'KRRKN', 0),
-- after Kd1-c2, Black mates in 3.
(3034, '8/8/1P6/8/2k5/8/8/3Kb2q w', 'Kd1-c2', 6, 3, 'KQBKP', 0),
-- after Ka8-a7, White mates in 3.
(3035, 'k7/2K5/8/8/8/8/5p1R/B7 b', 'Ka8-a7', 6, 3, 'KRBKP', 0),
-- after Ka3-a2, Black mates in 3.
(3036, '8/8/2q1P3/8/8/K2k3P/8/8 w', 'Ka3-a2', 6, 3, 'KQKPP', 0),
-- after Re8-e3, Black mates in 3.
(3037, '4R3/8/8/8/8/8/7r/K2k1q2 w', 'Re8-e3', 7, 3, 'KQRKR', 0),
-- after Kh8-g8, White mates in 3.
(3038, '7k/8/2R4K/8/6b1/8/3R4/8 b', 'Kh8-g8', 7, 3, 'KRRKB', 0),
-- after Ng5-f7, Black mates in 3.
(3039, '7K/8/3b3k/6N1/8/8/8/1q6 w', 'Ng5-f7', 7, 3, 'KQBKN', 0),
-- after Kb8-c8, White mates in 3.
(3040, '1k6/7R/8/2KN4/8/8/8/1B6 b', 'Kb8-c8', 7, 3, 'KRBNK', 0),
-- after Rg7-g3, Black mates in 3.
(3041, '8/6R1/8/4P3/8/k4q2/8/K7 w', 'Rg7-g3', 7, 3, 'KQKRP', 0),
-- after Rd2-d7, White mates in 3.
(3042, '8/7R/2R5/8/8/2K5/k2r4/8 b', 'Rd2-d7', 7, 3, 'KRRKR', 0);

-- COURSE: module 1 is free, module 2 is full version only. The FEN ends with
-- the side to move, which is the player's side; header rows (CRS_ORDER 0) show their first game.
INSERT INTO COURSE (CRS_ID, CRS_LEVEL, CRS_ORDER, CRS_FEN, CRS_AIM, CRS_HEADER, CRS_TEXT, CRS_DIALOG, CRS_FREE) VALUES
(2001, 1, 0, '8/8/8/3k4/8/8/8/4KQ2 w', 'W', 'Mating with the Queen', 'King and queen against a lone king: drive the king to the edge and mate it without giving stalemate.', '', 'Y'),
-- KQ v K, White to move: stockfish depth 30 mates in 12.
(2002, 1, 1, '8/8/8/3k4/8/8/8/4KQ2 w', 'W', 'Queen Mate 1', 'White to play and mate. Cut the king off with the queen, then bring your own king up.', 'Box the king in with the queen.', 'Y'),
-- KQ v K, Black to move: stockfish depth 30 mates in 12.
(2003, 1, 2, 'q7/8/8/8/3K4/8/8/6k1 b', 'B', 'Queen Mate 2', 'Black to play and mate. The same method works with the colours reversed.', 'Shrink the king''s box one move at a time.', 'Y'),
-- KQ v K, White to move: stockfish depth 30 mates in 6.
(2004, 1, 3, '8/8/8/8/8/2k5/8/K6Q w', 'W', 'Queen Mate 3', 'White to play and mate. Watch out for stalemate when the king reaches the edge.', '', 'Y'),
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
