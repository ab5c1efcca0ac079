/*
 * Holds the player's game settings. It persists three of them (mode, difficulty and played status)
 * as lines in a per-user text file. The constructor loads at once: it resets every field to a
 * default, then replays any saved lines through the public setters. Those name-based setters and
 * setPlayedStatus rewrite the file straight away, while the flag, game number and piece-filter
 * setters change memory only. Names, one-letter codes and descriptions are derived from the two
 * enum fields each time they are read.
 */
package com.galvorio.callbacks;

import com.galvorio.chess.ChessRules;
import com.galvorio.ui.FileUtils;
import com.galvorio.ui.StringUtils;
import java.util.ArrayList;

public class GameOptions {

	/**
	 * Only difficulty, mode and playedStatus reach the options file; every other field lives only
	 * in memory and is reset by load.
	 */
	private Difficulty difficulty;
	private PlayMode mode;
	private boolean soundEnabled;
	private boolean autoSave;
	private boolean animationsOn;
	private String gameNo;
	private String playedStatus;
	private String whiteIncluded;
	private String blackIncluded;
	private String whiteOmitted;
	private String blackOmitted;
	
	public GameOptions() {
		load();
	}
	
	private void saveOptions() {
		String options;
		
		// Writes mode name, difficulty name and played status in that order, joined by
		// StringUtils.newline() with none after the last. load reads them back by position, so
		// this order must match the indexes used there.
		options = "";
		options = options + this.getModeName();
		options = options + StringUtils.newline();
		options = options + this.getDifficultyName();
		options = options + StringUtils.newline();
		options = options + playedStatus;
		FileUtils.saveFile(getOptionsFilePath(), options);
	}
	
	/**
	 * The path is built from the current board's squares text, so ChessRules.getOptions() must be
	 * set before any load or save.
	 */
	private String getOptionsFilePath() {
		String optionsPath;
		// The result is the user id followed by a fixed suffix, so each user id gets its own file;
		// string concatenation turns a null id into the text "null".
		optionsPath = "";
		optionsPath = optionsPath + ChessRules.getOptions().getUserId();
		optionsPath = optionsPath + "_EGGOptions.txt";
		return optionsPath;
	}
	
	public String getWhiteIncluded() {
		return whiteIncluded;
	}

	public void setWhiteIncluded(String pieces) {
		whiteIncluded = pieces;
	}
	
	public void setSoundEnabled(boolean value) {
		soundEnabled = value;
	}
	
	public String getBlackIncluded() {
		return blackIncluded;
	}

	public void setBlackIncluded(String pieces) {
		blackIncluded = pieces;
	}
	
	public void setAutoSave(boolean value) {
		autoSave = value;
	}
	
	public String getWhiteOmitted() {
		return whiteOmitted;
	}

	public void setWhiteOmitted(String pieces) {
		whiteOmitted = pieces;
	}
	
	public void setAnimationsOn(boolean value) {
		animationsOn = value;
	}
	
	public String getBlackOmitted() {
		return blackOmitted;
	}

	public void setBlackOmitted(String pieces) {
		blackOmitted = pieces;
	}
	
	public void setModeByName(String selected) {
		// Names match exactly and case-sensitively, and "Real" selects STANDARD; an unknown or
		// null name leaves mode unchanged but the file is still rewritten.
		if ("Training".equals(selected) == true) {
			mode = PlayMode.TRAINING;
		} else {
			if ("Coach".equals(selected) == true) {
				mode = PlayMode.COACH;
			} else {
				if ("Real".equals(selected) == true) {
					mode = PlayMode.STANDARD;
				}
			}
		}
		saveOptions();
	}
	
	public boolean isSoundEnabled() {
		return soundEnabled;
	}
	
	public PlayMode getMode() {
		return mode;
	}
	
	public void setDifficultyByName(String selected) {
		// As with modes, an unmatched or null name keeps the current difficulty and still triggers
		// a save.
		if ("Easy".equals(selected) == true) {
			difficulty = Difficulty.EASY;
		} else {
			if ("Medium".equals(selected) == true) {
				difficulty = Difficulty.MEDIUM;
			} else {
				if ("Hard".equals(selected) == true) {
					difficulty = Difficulty.HARD;
				} else {
					if ("Extreme".equals(selected) == true) {
						difficulty = Difficulty.EXTREME;
					}
				}
			}
		}	
		saveOptions();
	}
	
	public String getModeName() {
		// Anything other than TRAINING or COACH, including STANDARD and a null mode, reads as
		// "Real", which setModeByName accepts back.
		if (mode == PlayMode.TRAINING) {
			return "Training";
		} else 
		if (mode == PlayMode.COACH) {
			return "Coach";
		} else {
			return "Real";
		}
	}

	public void setPlayedStatus(String value) {
		playedStatus = value;	
		saveOptions();
	}

	public String getModeCode() {
		// Codes follow the same fallback as getModeName, so STANDARD and null both give "R".
		if (mode == PlayMode.TRAINING) {
			return "T";
		} else 
			if (mode == PlayMode.COACH) {
				return "C";
			} else {
				return "R";
			}
		}

	public void setGameNo(String value) {
		gameNo = value;
	}
	
	public String getModeDescription() {
		if (mode == PlayMode.TRAINING) {
			return "Playing a move that is not the best allows you to try again or see the best moves.";
		} else 
			if (mode == PlayMode.COACH) {
				return "After each move you will be shown whether it was the best choice, and if not what you should have done.";
			} else {
				return "The game is played as a real game, without any help.";
			}
		}
	
	public ArrayList listModes() {
		ArrayList<String> list;
		
		// These are exactly the names setModeByName accepts, so any entry from this list
		// round-trips to a mode.
		list = new ArrayList<String>();
		list.add("Training");
		list.add("Coach");
		list.add("Real");
		return list;
	}
	
	public String getDifficultyName() {
		// Any value other than EASY, MEDIUM or HARD, including null, reads as "Extreme".
		if (difficulty == Difficulty.EASY) {
			return "Easy";
		} else {
			if (difficulty == Difficulty.MEDIUM) {
				return "Medium";
			} else {
				if (difficulty == Difficulty.HARD) {
					return "Hard";
				} else {
					return "Extreme";
				}
			}
		}
	}
	
	public String getDifficultyCode() {
		// X covers EXTREME and any unmatched value, mirroring getDifficultyName.
		if (difficulty == Difficulty.EASY) {
			return "E";
		} else {
			if (difficulty == Difficulty.MEDIUM) {
				return "M";
			} else {
				if (difficulty == Difficulty.HARD) {
					return "H";
				} else {
					return "X";
				}
			}
		}
	}
	
	public ArrayList listDifficulties() {
		ArrayList<String> list;
		
		// These are exactly the names setDifficultyByName accepts.
		list = new ArrayList<String>();
		list.add("Easy");
		list.add("Medium");
		list.add("Hard");
		list.add("Extreme");
		return list;
	}
	
	public ArrayList listPlayedStatuses() {
		ArrayList<String> list;
		
		// setPlayedStatus does not check its argument against these three values, so stored status
		// can be any text.
		list = new ArrayList<String>();
		list.add("Unplayed");
		list.add("Played");
		list.add("Liked");
		return list;
	}
	
	public String getPlayedStatus() {
		return playedStatus;
	}
	
	public boolean isAutoSave() {
		return autoSave;
	}
	
	public boolean isAnimationsOn() {
		return animationsOn;
	}
	
	public String getGameNo() {
		return gameNo;
	}
	

	/**
	 * Defaults are set first, so missing lines keep them. Sound, autosave, animations, gameNo and
	 * filters are never saved and always reset here. Each setter below saves, so the file is
	 * rewritten once for each line read.
	 */
	public void load() {
		String options;
		ArrayList fileLines;
		
		soundEnabled = true;
		// Piece filters are null, not empty strings, after every load.
		whiteIncluded = null;
		blackIncluded = null;
		whiteOmitted = null;
		blackOmitted = null;
		gameNo = "";
		animationsOn = false;
		autoSave = false;
		mode = PlayMode.TRAINING;
		difficulty = Difficulty.EASY;
		playedStatus = "Unplayed";
		
		if (FileUtils.fileExists(getOptionsFilePath()) == true) {

			options = FileUtils.readFile(getOptionsFilePath());
			fileLines = StringUtils.splitKeepingInnerEmpty(options, StringUtils.newline());
			// Lines are read by position: index 0 is mode, 1 is difficulty, 2 is played status. A
			// shorter file keeps the defaults for the missing entries, and extra lines are
			// ignored.
			if (fileLines.size() > 0) {
				setModeByName((String) fileLines.get(0));
			}
			if (fileLines.size() > 1) {
				setDifficultyByName((String) fileLines.get(1));
			}
			if (fileLines.size() > 2) {
				// Played status is taken as read, so any text, even an empty line, replaces
				// "Unplayed".
				setPlayedStatus((String) fileLines.get(2));
		}
		}
	}
	
	
}
