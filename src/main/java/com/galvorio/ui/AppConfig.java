/*
 * Holds app-wide settings and UI state: the full-screen root FrameLayout, the Theme, the host
 * activity, title and message text, and the triggers used for closing and going back. Construction
 * reads a launch counter from AppAccessCount.txt, increments it and writes it back, so each
 * AppConfig built counts as one access. maybeShowRatePrompt uses that count and two marker files
 * to decide whether showRatePrompt opens a message box. That box's buttons run RateTask or
 * NeverAskTask, which call back into openStore or onNeverAsk; each writes a marker file that stops
 * future prompts.
 */
package com.galvorio.ui;

import android.content.Intent;
import android.net.Uri;
import android.widget.FrameLayout;

import java.util.HashMap;

public class AppConfig {

    private String appName;
    private String appTitle;
    private String subtitle;
    private String instruction;
    private String message;
    private String hintText;
    private String storePackage;
    private FrameLayout frame;
    private Theme theme;
    private ImagePickerActivity activity;
    private HashMap extras;
    private int requestCount;

    private String caption;
    private SettingsCallback callback;
    private AdView adView;
    private Trigger closeTrigger;
    private Trigger backAction;
    private int accessCount;


    public AppConfig() {
        this.extras = new HashMap();
        this.theme = new Theme();
        // The current activity must be an ImagePickerActivity or this cast throws
        // ClassCastException; it is assigned before initFrame because the frame is created with
        // it.
        this.activity = (ImagePickerActivity)AppHelper.getActivity();
        this.requestCount = 0;
        this.caption = null;
        this.adView = null;
        this.subtitle = null;
        initFrame();
        loadAccessCount();
    }

    private void initFrame() {
        Size emptySize = AppHelper.getScreenSize();
        frame = new FrameLayout(activity);
        // The root frame matches the screen size, rounded to whole pixels, placed at the top-left
        // with no padding.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Math.round(emptySize.width), Math.round(emptySize.height));
        params.leftMargin = 0;
        params.topMargin = 0;
        frame.setLayoutParams(params);
        frame.setPadding(0, 0, 0, 0);
    }

    private void loadAccessCount() {
        // Starting at 0 means a missing file or unparsable content (whose exception is ignored)
        // gives a count of 1 after the increment, written back at once; on a first launch the file
        // ends up holding "1".
        accessCount = 0;
        if (FileUtils.fileExists(this.accessCountFile())) {
            String _value = FileUtils.readFile(this.accessCountFile());
            try {
                accessCount = Integer.parseInt(_value);
            } catch(Exception e) {}
        }
        accessCount++;
        saveAccessCount();
    }

    private void saveAccessCount() {
        FileUtils.writeFile(this.accessCountFile(), accessCount + "");
    }

    private String accessCountFile() {
        return "AppAccessCount.txt";
    }

    private String neverRemindFile() {
        return "NeverRemindRate.txt";
    }

    private String ratedFile() {
        return "UserHasRatedVersion.txt";
    }

    private void showRatePrompt() {
        MessageBox _box = new MessageBox(this);
        String _message = "";
        _box.setTitle(_message + "Rate " + this.getAppTitle());
        _message = "";
        _message += "If you enjoy " + this.getAppTitle();
        _box.setMessage(_message + " please help us out by rating the app.");
        ButtonControl _rateButton = _box.addButton("Rate on play store");
        Trigger _trigger = new Trigger();
        _trigger.setArgument(this);
        // The rate button runs RateTask, which calls onRateClicked and so openStore.
        _trigger.setAction(new ActionWrapper(new RateTask(this)));
        _rateButton.addClickAction(_trigger);
        // No trigger is attached to this button, so choosing it records nothing and the prompt can
        // appear again on a later qualifying launch.
        _box.addButton("Ask me later");
        ButtonControl _neverButton = _box.addButton("Don't ask again");
        _trigger = new Trigger();
        _trigger.setArgument(this);
        _trigger.setAction(new ActionWrapper(new NeverAskTask(this)));
        _neverButton.addClickAction(_trigger);
        _box.show();
    }

    public Theme getTheme() {
        return theme;
    }

    public void setCallback(SettingsCallback callback) {
        this.callback = callback;
    }

    public void setBackAction(Trigger backAction) {
        this.backAction = backAction;
    }

    public void onRateClicked(ButtonControl control) {
        openStore();
    }

    public void setAppName(String name) {
        appName = name;
    }

    public ImagePickerActivity getActivity() {
        return activity;
    }

    public void setCloseTrigger(Trigger trigger) {
        this.closeTrigger = trigger;
    }

    public void setStorePackage(String storePackage) {
        this.storePackage = storePackage;
    }

    public String getStorePackage() {
        return storePackage;
    }

    public void setAppTitle(String title) {
        appTitle = title;
    }

    // Without an explicit title, the camel-case app name is split into words.
    public String getAppTitle() {
        if(appTitle != null) {
            return appTitle;
        } else {
            String _title = "";
            String _name = appName;
            // appName must be set and non-empty when no title is set. The search starts at the
            // second character, so an index i found there is position i + 1 in _name, and the
            // slice through i becomes one word; for "PhotoEditor", a hit on E at index 4 of
            // "hotoEditor" appends "Photo " and continues with "Editor".
            int _index = StringUtils.indexOfUpperCase(_name.substring(1, _name.length()));
            while(_index != -1) {
                _title += _name.substring(0, _index + 1);
                _title += " ";
                _name = _name.substring(_index + 1, _name.length());
                _index = StringUtils.indexOfUpperCase(_name.substring(1, _name.length()));
            }
            return _title + _name;
        }
    }

    public void showMessage(String message) {
        MessageBox _box = new MessageBox(this);
        _box.setMessage(message);
        _box.addButton("OK");
        _box.show();
    }

    public void openStore() {
        // The store link is built from the running app's package name.
        String _rateURI = "market://details?id=" + activity.getApplicationContext().getPackageName();
        Uri uri = Uri.parse(_rateURI);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // The intent is started only when some installed activity can handle it, which avoids
        // ActivityNotFoundException; the rated marker is written either way, so the prompt stops
        // even when no store app is present.
        if (activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            activity.startActivity(intent);
        }
        FileUtils.writeFile(this.ratedFile(), ":)");
    }

    public void onNeverAsk(ButtonControl control) {
        // maybeShowRatePrompt checks only that this file exists, not its content.
        FileUtils.writeFile(this.neverRemindFile(), ":(");
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public FrameLayout getFrame() {
        return frame;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public void setHintText(String hintText) {
        this.hintText = hintText;
    }

    public String getCaption() {
        return caption;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getInstruction() {
        return instruction;
    }

    public String getHintText() {
        return hintText;
    }

    public Trigger getCloseTrigger() {
        return closeTrigger;
    }

    public String getMessage() {
        return message;
    }

    public void goBack() {
        // A set back trigger takes precedence; without one, going back finishes the activity.
        if(backAction != null) {
            backAction.fire();
        } else {
            AppHelper.finishActivity();
        }
    }

    /**
     * Ids start at 1 and grow by one per call on this instance; they are kept only in memory.
     */
    public int nextRequestId() {
        requestCount++;
        return requestCount;
    }

    // Prompts on every fourth launch after the third, unless the user rated or declined.
    public void maybeShowRatePrompt() {
        // accessCount is this launch's count, already incremented and saved by the constructor;
        // either marker file blocks the prompt permanently.
        if(!FileUtils.fileExists(neverRemindFile()) && !FileUtils.fileExists(ratedFile())) {
            if(accessCount > 3 && accessCount % 4 == 0) {
                showRatePrompt();
            }
        }
    }

    /**
     * The app's SQL server, read from the string resource server_url.
     */
    public String getServerUrl() {
        // getIdentifier returns 0 when no such string resource exists, and getString(0) then
        // throws Resources.NotFoundException.
        int id = activity.getResources().getIdentifier("server_url", "string", activity.getPackageName());
        return activity.getResources().getString(id);
    }

    /**
     * Requests go as plain SQL: there is no encryption key, so no session, user or login is needed.
     */
    public String getEncryptionKey() {
        return null;
    }

    public String getSessionSecret() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public Trigger getLoginTrigger() {
        return null;
    }

    /**
     * Null takes the input focus off every view under the frame.
     */
    public void setFocus(Widget widget) {
        if(widget == null) {
            frame.clearFocus();
        } else {
            // Focus is requested on the widget's container view rather than on any inner view.
            widget.getContainer().requestFocus();
        }
    }

    /**
     * The image every page shows behind its content until it sets its own.
     */
    public String getBackgroundImage() {
        return theme.getBackgroundImage();
    }
}
