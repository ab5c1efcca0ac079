/*
 * Extends the user list: after the base class loads the users, the app's logged-in flag follows
 * whether the current user id is a key of the loaded map, and playing a user rebuilds the app's
 * options.
 */
package com.galvorio.callbacks;

import java.util.HashMap;

import com.galvorio.chess.ChessRules;
import com.galvorio.chess.UsersScreen;
import com.galvorio.ui.FileUtils;
import com.galvorio.ui.QueryResult;

public class AppUsersScreen extends UsersScreen {
    @Override
    public void onUsersLoaded(QueryResult result) {
        super.onUsersLoaded(result);
        HashMap userMap = getUsers();
        // A null map leaves the logged-in flag as it was.
        if (userMap != null) {
            if (userMap.containsKey(ChessRules.getContext().getOptions().getUserId())) {
                ChessPuzzles.getApp().setLoggedIn(true);
            } else {
                FileUtils.deleteFile(ChessRules.getSelectedUserFileName());
                ChessPuzzles.getApp().setLoggedIn(false);
            }
        }
    }

    @Override
    public void onPlayUser(String userId) {
        super.onPlayUser(userId);
        ChessPuzzles.getApp().refreshState();
    }
}
