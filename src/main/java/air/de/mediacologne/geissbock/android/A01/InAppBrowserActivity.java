/*
 * Activity that hosts a single browser fragment in its layout, restoring it from saved state when
 * it can and creating it otherwise. The fragment is kept in _fragment and saved and looked up
 * under FRAGMENT_KEY, so the save and restore paths refer to the same entry.
 */
package air.de.mediacologne.geissbock.android.A01;

import air.de.mediacologne.geissbock.android.A01.utils.DpsFragmentActivity;
import air.de.mediacologne.geissbock.android.A01.webview.InAppBrowserFragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

public class InAppBrowserActivity extends DpsFragmentActivity
{
	  
	  private Fragment _fragment = null;
	  
	  @Override
	  public void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(2130903042);
	    
	    // On recreation the saved reference is reused if it still resolves; a null result falls
	    // back to adding a new fragment, as a first start does.
	    if(savedInstanceState != null)
	    {
	      _fragment = getSupportFragmentManager().getFragment(savedInstanceState, FRAGMENT_KEY);
	      
	      if(_fragment == null)
	        addFragment();
	    }
	    else
	    {
	      addFragment();
	    }
	  }
	  
	  private void addFragment()
	  {
	    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
	        
	    _fragment = new InAppBrowserFragment();
	    // Retaining the fragment keeps the browser's state across configuration changes.
	    _fragment.setRetainInstance(true);
	    
	    transaction.add(2131099662, _fragment, FRAGMENT_KEY);
	    transaction.commit();
	  }

	  private static final String FRAGMENT_KEY = "browser_fragment";
	  
	  @Override
	  protected void onSaveInstanceState(Bundle bundle)
	  {
	    super.onSaveInstanceState(bundle);
	    
	    // Saving is skipped while no fragment has been created.
	    if(_fragment != null)
	      getSupportFragmentManager().putFragment(bundle, FRAGMENT_KEY, _fragment);
	  }
	}
