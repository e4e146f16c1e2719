/*
 * Library screen that chooses between an HTML and a native library fragment and routes sign-in
 * requests. onCreate may finish at once when the activity was launched as a new task above an
 * existing root; otherwise it sets the orientation, the layout and one library fragment under a
 * fixed tag. signIn finds the fragment by that same tag, hands the request to it when it handles
 * sign-in and to the library model otherwise, and retries after the model's current operation is
 * removed if no operation could be started.
 */
package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.auth.AuthProgressDialogFactory;
import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationFragment;
import air.de.mediacologne.geissbock.android.A01.auth.AuthenticationHandlerFactory;
import air.de.mediacologne.geissbock.android.A01.auth.ISignInHandler;
import air.de.mediacologne.geissbock.android.A01.configuration.SettingsService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.model.LibraryModel;
import air.de.mediacologne.geissbock.android.A01.library.operation.SignIn;
import air.de.mediacologne.geissbock.android.A01.purchasing.PurchasingActivity;
import air.de.mediacologne.geissbock.android.A01.signal.Signal;
import air.de.mediacologne.geissbock.android.A01.utils.AssetUtils;
import air.de.mediacologne.geissbock.android.A01.utils.DeviceUtils;
import air.de.mediacologne.geissbock.android.A01.utils.ExternalIntentHandler;
import air.de.mediacologne.geissbock.android.A01.utils.NetworkUtils;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import javax.inject.Inject;

public class LibraryActivity extends PurchasingActivity implements ISignInHandler
{
	@Inject AssetUtils _assetUtils;
	@Inject AuthenticationHandlerFactory _authenticationHandlerFactory;
	@Inject LibraryModel _libraryModel;
	@Inject DeviceUtils _deviceUtils;
	@Inject AuthProgressDialogFactory _authProgressDialogFactory;
	@Inject NetworkUtils _networkUtils;
	@Inject ExternalIntentHandler _externalIntentHandler;
	@Inject SettingsService _settingsService;
	
	public LibraryActivity()
	{
		// Injection runs in the constructor, so every service is set before onCreate uses
		// _deviceUtils and _assetUtils.
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Both conditions are needed: an activity that is not the task root and was started with
		// FLAG_ACTIVITY_NEW_TASK is finished, while one started inside an existing task without
		// that flag continues.
		if (!isTaskRoot() && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK)
		{
			DpsLog.w(DpsLogCategory.ACTIVITY, "FolioActivity should only launch as the root activity. Finishing.");
			finish();
			return;
		}

		_deviceUtils.setOrientationFromManifestLock(this);

		super.setContentView(2130903043);
		
		Fragment fragment = null;
		
		FragmentManager fragmentManager = getFragmentManager();
		FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
		
		// A fragment the manager already holds under the tag, for example after recreation, is
		// reused; only when none exists is the type chosen by whether the HTML library asset is
		// available.
		fragment = fragmentManager.findFragmentByTag("libraryFragmentTag");
		
		if(fragment == null)
		{
			if(isHTMLLibraryEnabled())
				fragment = new HtmlLibraryFragment();
			else
				fragment = new NativeLibraryFragment();
		}
		
		// Replacing under a fixed tag keeps exactly one library fragment in the container, and
		// signIn relies on finding it by that tag.
		fragTransaction.replace(2131099663, fragment, "libraryFragmentTag");
		fragTransaction.commit();
	}
	
	public void showAuthentication()
	{
		// The tag check prevents a second dialog; executePendingTransactions makes the new dialog
		// findable by tag at once, so an immediate second call also sees it.
		if (getFragmentManager().findFragmentByTag("authDialog") == null)
		{
			AuthenticationFragment dialog = new AuthenticationFragment();
			dialog.show(getFragmentManager(), "authDialog");
			getFragmentManager().executePendingTransactions();
		}
	}
	
	/**
	 * True exactly when the HTML library asset is available, the same test that selects
	 * HtmlLibraryFragment in onCreate.
	 */
	public boolean shouldDisableNativeAlert()
	{
		if(isHTMLLibraryEnabled())
			return true;
		
		return false;
	}
	
	private boolean isHTMLLibraryEnabled()
	{
		return _assetUtils.isHtmlLibraryAvailable();
	}

	@Override
	public SignIn signIn(final String username, final String password)
	{
		FragmentManager fragmentManager = getFragmentManager();
		
		Fragment libraryFragment = fragmentManager.findFragmentByTag("libraryFragmentTag");
		
		SignIn signInOperation = null;
		
		if(libraryFragment instanceof ISignInHandler)
		{
			signInOperation = ((ISignInHandler) libraryFragment).signIn(username, password);
		}
		else
		{
			signInOperation = _libraryModel.signIn(username, password);
		}

		// A null result means no SignIn could be started, for example while another state-changing
		// operation is running. The handler runs once when that operation is removed and calls
		// signIn again; this call still returns null, and the operation started by the retry is
		// not returned to this caller.
		if (signInOperation == null)
		{
			// SignIn operation was not created. Subscribe to the removal
			// signal of the current operation and retry once it ends.

			_libraryModel.getCurrentStateChangingOperation().getRemovedSignal()
			    .addOnce(new Signal.Handler() {
				    @Override public void onDispatch(Object payload)
				    {
					    signIn(username, password);
				    }
			    });
		}

		return signInOperation;
	}
}
