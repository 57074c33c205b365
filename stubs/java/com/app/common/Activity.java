package com.app.common;

/**
 * Stand-in for the maker's common library base activity (stubs/, see README): keeps itself in
 * mSelf, offers goToHome and exitSystem, and calls exec() once, when its window first has focus,
 * for subclasses that need the laid-out window.
 */
public class Activity extends android.app.Activity {
	protected Activity mSelf = this;
	private boolean mExecuted;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !mExecuted) {
			mExecuted = true;
			exec();
		}
	}

	/** Runs once the window is laid out and focused. */
	public void exec() {
	}

	/** Sends the task to the back, as the home key does. */
	public void goToHome() {
		moveTaskToBack(true);
	}

	/** Closes this screen and the one that hosts it. */
	public void exitSystem() {
		if (isChild()) {
			getParent().finish();
		}
		finish();
	}
}
