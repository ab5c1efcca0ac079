/*
 * Page that lists this device's active users from the USERS table and lets the player pick, add,
 * rename or delete one. Each action builds an SQL statement and runs it with queryWithLoading. The
 * reply comes back through a Task subclass whose execute calls the matching result method here. A
 * successful change calls refresh, which re-queries and rebuilds the table in showUsers; a failed
 * load shows a retry area instead. Picking a user saves its ID and name to a file, clears the
 * options and closes the page, which fires the listener.
 */
package com.galvorio.chess;

import com.galvorio.ui.ActionWrapper;
import com.galvorio.ui.AppHelper;
import com.galvorio.ui.ButtonControl;
import com.galvorio.ui.ButtonPanel;
import com.galvorio.ui.ControlGroup;
import com.galvorio.ui.FileUtils;
import com.galvorio.ui.MessageBox;
import com.galvorio.ui.Orientation;
import com.galvorio.ui.Page;
import com.galvorio.ui.Placement;
import com.galvorio.ui.QueryResult;
import com.galvorio.ui.Size;
import com.galvorio.ui.StringUtils;
import com.galvorio.ui.TableControl;
import com.galvorio.ui.TextFieldComponent;
import com.galvorio.ui.Trigger;
import com.galvorio.ui.WebUtils;
import com.galvorio.ui.Axis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class UsersScreen extends Page {
	
	/**
	 * Select one user, display them all by name
	 */
	
	private HashMap users; /*User ID to dispay name*/
    /**
     * Table that showUsers and showConnectionError clear and rebuild.
     */
    private TableControl layout;
    /**
     * Text field in the new-user area; replaced each time showUsers rebuilds the table.
     */
    private TextFieldComponent nameField;
    /**
     * Optional; fired from close before the page shuts.
     */
    private Trigger listener;
    /**
     * Set by editUser and read when the edit screen closes and in updateUser, so it tracks one
     * edit at a time.
     */
    private String selectedUserId;//context for edit state in layout
	
    /**
     * Opens a UsernameScreen prefilled with the name and binds EditSubmitAction to it, so
     * onUsernameScreenClosed handles its result. Also used to reopen the screen with a rejected
     * name.
     */
    private void editUser(String userID,String username){
		//which user am I editing?
		selectedUserId = userID;
		UsernameScreen usernameScreen = new UsernameScreen();
		usernameScreen.setUsername(username);
		usernameScreen.addBinding(createAction(new ActionWrapper(new EditSubmitAction(this))));
		this.addSubPage(usernameScreen);

    }
	
	/**
	 * Replaces the table contents with the error area built by ChessRules, wired to
	 * LoadUsersAction so that a retry reruns refresh.
	 */
	private void showConnectionError(){
		layout.clearRows();
        ButtonPanel group = layout.addLayout(Axis.HORIZONTAL);
        ChessRules.buildConnectionError(group,createAction(new ActionWrapper(new LoadUsersAction(this))));
   	 	layout.rebuildRows();
	}
	
	/**
	 * Rebuilds the table: a heading when there is at least one user, one row per user in map
	 * order, then the new-user area. Each row has delete and edit icons and the name, and tapping
	 * the panel plays that user. Every trigger carries the user ID as its result.
	 */
	private void showUsers() {
	    layout.clearRows();
	    if(users.size()>0) {
	    	//add user instructions
	        ControlGroup group = layout.addGroup();	//subtitle area
	    	group.setTitle("Users");	    	
	    	group.setInstruction("Select a user below to play");        
	    }
		ArrayList names = new ArrayList(users.keySet());
		String userID;
	    for(int i=0;i<names.size();i++) {
	    	userID = (String)names.get(i);
	        ButtonPanel group = layout.addLayout(Axis.HORIZONTAL);
	        // Circles half the caption scale wide pad each side of the user panel.
	        float margin = getTheme().getCaptionScale()/2.0f;
	        ControlGroup groupTitle = group.addDefaultControl();
	        groupTitle.setSpacing(0);	//spacing between buttons
	        groupTitle.addCircle().setSize(new Size(margin,margin));
	        ButtonPanel panel = group.addLayout(Axis.VERTICAL);
	        panel.setLayoutPending(true);
	        panel.setBackground(ChessRules.getOptions().getDimColor());
			panel.setBorder(2.0f, ChessRules.getOptions().getFrameColor());
	        panel.setCornerRadius(8.0f);

	        ControlGroup panelTitle = group.addDefaultControl();
	        panelTitle.setSpacing(0);	//spacing between buttons
	        panelTitle.addCircle().setSize(new Size(margin,margin));
	        ControlGroup userTitle = panel.addDefaultControl();
	        userTitle.setLayoutPending(false);
	        userTitle.addSpacer();
	        ButtonPanel dataArea = panel.addLayout(Axis.HORIZONTAL);
	        ControlGroup dataTitle = dataArea.addDefaultControl();
	        dataTitle.setLayoutPending(true);
	        dataTitle.setDirection(Orientation.DIRECTION_HORIZONTAL);
	        ButtonControl deleteUserButton = dataTitle.addSliderOnly("delete.svg");
	        // Delete goes through confirmDelete, so nothing is sent until the dialog's Yes is
	        // tapped.
	        Trigger deleteClick = createAction(new ActionWrapper(new DeleteConfirmAction(this)));
			deleteClick.setResult(userID);	//put cell into payload
			deleteUserButton.addClickAction(deleteClick);
		    dataTitle.addSpacer();
		    ButtonControl editUserButton = dataTitle.addSliderOnly("draw.svg");
	        Trigger editClick = createAction(new ActionWrapper(new EditUserAction(this)));
	        editClick.setResult(userID);	//put cell into payload
	        editUserButton.addClickAction(editClick);
		    ControlGroup nameTitle = dataArea.addDefaultControl();
	        nameTitle.setLayoutPending(false);
	        nameTitle.setDirection(Orientation.DIRECTION_HORIZONTAL);
	        nameTitle.setPlacement(Placement.PLACEMENT_FROM_BOTTOM_RIGHT);
	        nameTitle.addSliderOnly("right_row.svg");
	        nameTitle.addHeadingOnly((String)users.get(userID));
 	        
	        ControlGroup actionTitle = panel.addDefaultControl();
	        actionTitle.setLayoutPending(false);
	        actionTitle.addSpacer();
			Trigger clickAction = createAction(new ActionWrapper(new PlayUserAction(this)));
			clickAction.setResult(userID);
	        panel.addClickAction(clickAction);	        
	    }
	    
	    // The create area goes last so it follows the user rows, and nameField is linked to the
	    // new text field.
	    addNewUserArea();
	    layout.rebuildRows();
 	}

	/**
	 * Adds the titled new-user block: an editable text field, kept in nameField, and a Create
	 * button wired to onCreateClicked.
	 */
	private void addNewUserArea() {
		//new user entry area
        ButtonPanel firstUserGroup = layout.addLayout(Axis.VERTICAL);
        firstUserGroup.setLayoutPending(true);
        firstUserGroup.setTitle("New User");	//sub-title of group
        firstUserGroup.setInstruction("Enter a username and tap create");

        ButtonPanel createUserGroup = firstUserGroup.addLayout(Axis.HORIZONTAL);
        createUserGroup.setLayoutPending(true);
        ControlGroup nameAreaTitles = createUserGroup.addDefaultControl();
        nameAreaTitles.setLayoutPending(true);
        nameField = nameAreaTitles.addTextFieldOnly();   
		nameField.setEditable(true);
 
		ControlGroup createActionTitles = createUserGroup.addDefaultControl();
		createActionTitles.setLayoutPending(false);
        ButtonControl createUserButton = createActionTitles.addInputOnly("Create");
        Trigger createClick = createAction(new ActionWrapper(new CreateClickAction(this)));
		createUserButton.addClickAction(createClick);

    }
	
    /**
     * Inserts a row with the cleaned name, this device's Android ID and active flag 'Y'; the
     * result arrives in onCreateResult.
     */
    private void insertUser(){
    	//Insert the new user
    	String sql = "";
    	sql+= "insert into USERS (USR_NAME, USR_DEVICE_ID, USR_ACTIVE) values ";
		sql+= "(";
		// The name is cleaned again here because onCreateClicked validated the cleaned text while
		// the field still holds the raw entry.
		sql+=WebUtils.quoteString(escapeName(nameField.getText()));
		sql+=",";
		sql+=WebUtils.quoteString(AppHelper.getAndroidId());
		sql+=",'Y'";			
		sql+=")";
	    queryWithLoading(sql, createAction(new ActionWrapper(new CreateResultAction(this))),"Creating user...");
    }	
    
    /**
     * Renames the user in selectedUserId, so editUser must have set it first; the reply goes to
     * onUpdateResult.
     */
    private void updateUser(String newName) {
    	//update name fields for user ID
    	String sql = "";
    	sql+= "update USERS set USR_NAME = ";
    	sql+=WebUtils.quoteString(escapeName(newName));
    	sql+= " where USR_ID = ";
    	sql+=WebUtils.quoteString(selectedUserId);
	    queryWithLoading(sql, createAction(new ActionWrapper(new UpdateResultAction(this))),"Updating user...");
    }
    
    /**
     * Shows a message and returns false at the first failing check: for new users, the limit of 5
     * users, then an empty name, then a name already in the list. Example: with 5 users loaded,
     * creating any name fails at the first check.
     */
    private boolean validateNewUsername(String newName, boolean isNew) {
    	//check for empty strings
    	boolean correct = true;
    	if(isNew && users.size()>=5) {
    		showMessageBox("You have reached the maximum number of users");
    		correct = false;
    	}
    	if(correct && "".equals(newName)) {
    		showMessageBox("You haven't entered a username");
    		correct = false;
    	}
    	ArrayList names = new ArrayList(users.values());
    	if(correct && names.contains(newName)) {
    		showMessageBox("You already have a user named '"+newName+"'");
    		correct = false;
    	}
    	
    	return correct;
    }
    
    /**
     * Trims the name and drops every tilde; a tilde is the separator onPlayUser writes between ID
     * and name. For example, " Ann~B " becomes "AnnB".
     */
    private String escapeName(String userName) {
    	//no tilde in keys
    	userName = StringUtils.replaceText("~", "", StringUtils.trim(userName));
    	return userName;
    }
    
	@Override
	protected void onBuild() {
		// Creates the map and table that onUsersLoaded and showUsers use.
		users = new LinkedHashMap();
		layout = addDefaultTable();
	}
	
	public void setListener(Trigger listener) {
		this.listener = listener;
	}
	
	/**
	 * On success, stores the row count with ChessRules, replaces the map with the returned
	 * ID-to-name pairs and redraws. On failure, shows the retry area.
	 */
	public void onUsersLoaded(QueryResult result) {
		if(result.isOk()) {
			ChessRules.saveUserCount((int)result.getRowCount());
			//clear existing
			users.clear();
			for(int i=0;i<result.getRowCount();i++) {
				users.put(result.getCell("USR_ID", i), result.getCell("USR_NAME", i));
			}
			showUsers();
		} else {
			showConnectionError();
		}
	}
	
	public void onCreateClicked(ButtonControl widget) {
		if(validateNewUsername(escapeName(nameField.getText()), true)) {
			insertUser();
		}	
	}
	
	/**
	 * Writes "ID~name" to the selected-user file (ID 12 and name Ann give "12~Ann"), clears the
	 * option set and closes, which fires the listener.
	 */
	public void onPlayUser(String userID) {
		//save user for next time...
		String chosenUser = ""+userID;
		chosenUser+="~";
		chosenUser+=users.get(userID);
		FileUtils.saveFile(ChessRules.getSelectedUserFileName(),chosenUser);
		ChessRules.getContext().getOptions().clear();
		close();
	}
	
    /**
     * Success reloads the list; failure leaves the table as it is and shows a message.
     */
    public void onUpdateResult(QueryResult result) {
    	if(result.isOk()) {
       		refresh();
    	} else {
    		//need to report errors on screen
    		showMessageBox("Failed to update user. Please try again.");
    	}
    }
    
    public void onEditUser(String userID) {
    	String username = (String)users.get(userID);
    	
    	editUser(userID,username);
    }
	
    public void onDeleteResult(QueryResult result) {
    	if(result.isOk()) {
       		refresh();
    	} else {
    		//need to report errors on screen
    		showMessageBox("Failed to delete user. Please try again.");
    	}
    	
    }
    
	/**
	 * Does nothing when the name is unchanged, as after Cancel, which keeps the original. A
	 * changed name is validated after cleaning. If it passes, the raw text goes to updateUser,
	 * which cleans it. If it fails, the edit screen reopens with the rejected text so the user can
	 * correct it.
	 */
	public void onUsernameScreenClosed (Page parent){
		//called when the nested edit screen closes
		String username = ((UsernameScreen)parent).getUsername();
		//check for changes and fire off a query, else reopen the edit screen
		if(!username.equals(users.get(selectedUserId))){
			if(validateNewUsername(escapeName(username), false)) {
				updateUser(username);
			} else {
				editUser(selectedUserId,username);
			}
		}
	}

    /**
     * Asks for confirmation, naming the user. Only the Yes button gets a trigger, which runs
     * deleteUser with the ID; No has no action attached.
     */
    public void confirmDelete(String userID) {
		
    	String userName = (String)users.get(userID);
    	String question = "Are you sure you want to delete the user '";
    	question+=userName;
    	question+="'?";
	    MessageBox messageBox = createDialog(question);
	    ButtonControl yesButton = messageBox.addButton("Yes");
	    Trigger deleteTrigger = createAction(new ActionWrapper(new DeleteUserAction(this)));
	    deleteTrigger.setResult(userID);
	    yesButton.addClickAction(deleteTrigger);    
	    messageBox.addButton("No");
	    messageBox.show();
    }
    
    
    /**
     * Returns the live map.
     */
    public HashMap getUsers() {
    	return users;
    } 
    
    public void onCreateResult(QueryResult result) {
    	if(result.isOk()) {
       		refresh();
    	} else {
    		//need to report errors on screen
    		showMessageBox("Failed to create user. Please try again.");
    	}

    }
    
	/**
	 * Reloads the users each time the page is shown.
	 */
	@Override
	protected void onShow(){
		refresh();
	}
    
    /**
     * Marks the user inactive by setting USR_ACTIVE to 'N' instead of removing the row. refresh
     * selects only active users, so the user drops out of the list.
     */
    public void deleteUser(String userID) {
    	String sql = "";
    	sql+= "update USERS set USR_ACTIVE = 'N' where USR_ID = ";
    	sql+=WebUtils.quoteString(userID);
    	queryWithLoading(sql, createAction(new ActionWrapper(new DeleteResultAction(this))),"Deleting user...");
    }
    
    /**
     * Selects this device's active users ordered by name; the result arrives in onUsersLoaded.
     */
    public void refresh() {
    	//get latest version of users and display
		String sql = "";
		sql+= "select * from USERS where USR_DEVICE_ID = ";
		sql+=WebUtils.quoteString(AppHelper.getAndroidId());
		sql+= " and USR_ACTIVE = 'Y' order by USR_NAME";
	    queryWithLoading(sql,createAction(new ActionWrapper(new UsersLoadedAction(this))),"Fetching users...");
    }
	
	/**
	 * Fires the listener before the base close, so the caller can react, for example after
	 * onPlayUser has saved the choice.
	 */
	@Override
	public void close() {
		if(listener!=null) {
			listener.fire();
		}
		super.close();
	}

}
