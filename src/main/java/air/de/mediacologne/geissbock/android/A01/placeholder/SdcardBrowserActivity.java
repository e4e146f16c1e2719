/*
 * Lets the user browse directories below the external storage root and open one as a folio. The
 * text field holds a path relative to that root. Every change to it rebuilds the sorted list of
 * subdirectories and refreshes the list view. Tapping a directory that contains Folio.xml hands it
 * to FolioOpenController; tapping any other directory navigates into it by rewriting the text. The
 * back button also works only by rewriting the text, so all navigation passes through the text
 * listener.
 */
package air.de.mediacologne.geissbock.android.A01.placeholder;

import air.de.mediacologne.geissbock.android.A01.MainApplication;
import air.de.mediacologne.geissbock.android.A01.analytics.TrackerService;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLog;
import air.de.mediacologne.geissbock.android.A01.debug.log.DpsLogCategory;
import air.de.mediacologne.geissbock.android.A01.library.FolioOpenController;
import air.de.mediacologne.geissbock.android.A01.utils.DpsActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

public class SdcardBrowserActivity extends DpsActivity {

	@Inject	TrackerService _trackerService;
	@Inject	FolioOpenController _folioOpenController;

	/**
	 * Static, so the last browsed path is kept across new instances of this activity within the
	 * same process.
	 */
	private static String _baseDirectory = "/";
	/**
	 * Stays null until a listing succeeds. After a failed listing it keeps the previous contents.
	 */
	private List<File> _folioDirectories = null;
	/**
	 * Lock held while the list is rebuilt.
	 */
	private Object _dataHandle = new Object();

	// ------------------------------------------------------------
	// Create, release

	public SdcardBrowserActivity() {
		// Fields are injected in the constructor, so they are already set when onCreate runs.
		super();

		// Inject fields
		MainApplication.getApplication().getApplicationGraph().inject(this);
	}

	// ------------------------------------------------------------
	// Setup

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order below matters: the adapter is created before setBaseDirectory, which calls
		// notifyDataSetChanged on it. _edit only exists after FolioListLayout has been
		// constructed.
		super.onCreate(savedInstanceState);

		// Keep the soft keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// Setup adapter
		_adapter = new FolioListAdapter();

		// Load folio directories
		setBaseDirectory(_baseDirectory);

		// Setup gui
		_listView = new FolioListView(this);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		_listView.setLayoutParams(layoutParams);
		// Constructing the layout creates _edit and _backButton and attaches the text listener.
		_view = new FolioListLayout(this);
		_listView.setAdapter(_adapter);
		// The list is added after the header, so it appears below it in the vertical layout.
		_view.addView(_listView);
		setContentView(_view);
		_edit.setSelection(_edit.getText().length()); // Setting this later, so its sure, that listener is already set
	}

	// Base directory change handler
	public void setBaseDirectory(String baseDirectory) {
		_baseDirectory = baseDirectory;
		buildDirectoryList();
		// This runs even when the listing failed, so the list then redraws its previous contents.
		_adapter.notifyDataSetChanged();
	}
	private void buildDirectoryList() {
		synchronized (_dataHandle) {

			// For example, base "/Folios" gives "<storage root>//Folios"; java.io.File collapses
			// the double slash.
			File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + '/' + _baseDirectory);

			// Check directory
			if (dir.exists()) {
				if (dir.isDirectory()) {

					// Generate list
					File[] files = dir.listFiles();
					// listFiles returns null on an I/O error; the old list is then kept.
					if (files != null) {
						_folioDirectories = new ArrayList<File>();
						for (File f : files) {
							if ((f != null) && f.isDirectory()) {
								_folioDirectories.add(f);
							}
						}
						// File's natural order compares full pathnames, so entries are sorted by
						// name, case-sensitively on Unix.
						Collections.sort(_folioDirectories);
					}

				} else {
					// Both error branches leave _folioDirectories unchanged.
					DpsLog.e(DpsLogCategory.TEMPORARY, "Path is not a directory: %s", dir);
				}
			} else {
				DpsLog.e(DpsLogCategory.TEMPORARY, "Directory does not exist: %s", dir);
			}

		}
	}

	// ------------------------------------------------------------
	// UI

	private Button _backButton = null;
	/**
	 * Assigned in FolioListLayout.init, not in onCreate.
	 */
	private EditText _edit = null;
	private FolioListView _listView = null;
	private FolioListAdapter _adapter = null;
	private FolioListLayout _view = null;

	// Main layout
	public class FolioListLayout extends LinearLayout {

		// ------------------------------------------------------------
		// Create, release

		public FolioListLayout(final Context context) {
			super(context);
			init();
		}

		private void init() {
            setOrientation(LinearLayout.VERTICAL);
            setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

            // Header
            LinearLayout header = new LinearLayout(getContext());
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            header.setPadding(0, 20, 0, 20);

            // Edit
            _edit = new EditText(getContext());
            _edit.setBackgroundColor(Color.LTGRAY);
            // Starts from the remembered static path.
            _edit.setText(_baseDirectory);
            _edit.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            _edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					if (s != null) {
						// Runs on every keystroke. A partial path such as "/Fol" logs "does not
						// exist" and keeps the previous list until the path is complete.
						setBaseDirectory(s.toString());
						// The back button and a tap both replace the whole text, so this moves the
						// cursor back to the end.
						_edit.setSelection(_edit.getText().length());
					}
				}
			});

            // Back button
            _backButton = new Button(getContext());
            _backButton.setText("BACK");
            _backButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            _backButton.setPadding(0, 20, 0, 20);
            _backButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(final View v) {
					if (_baseDirectory != null) {
						// Trace: "/a/b" has pos 2 and becomes "/a". "/a/b/" has pos 4 at the end,
						// trims to "/a/b", then finds pos 2 and becomes "/a". "/a" has pos 0 and
						// takes the else branch to "/".
						int pos = _baseDirectory.lastIndexOf('/');

						// Find last slash
						if (pos > 0) {

							// Check. If slash is at the end, search some more
							String backDirectoryPath;
							if (pos >= _baseDirectory.length() - 1) {
								backDirectoryPath = _baseDirectory.substring(0, pos);
								pos = backDirectoryPath.lastIndexOf('/');
								// For example, "a/" trims to "a", which has no slash, so it falls
								// back to "/".
								backDirectoryPath = pos >= 0 ? backDirectoryPath.substring(0, pos) : "/";
							} else {
								backDirectoryPath = _baseDirectory.substring(0, pos);
							}

							// Set directory
							_edit.setText(backDirectoryPath);

						} else {
							_edit.setText("/");
						}
					}
				}
            });

            header.addView(_backButton);
            header.addView(_edit);

            addView(header);
		}

	}

	public class FolioListView extends ListView {

		// ------------------------------------------------------------
		// Create, release

		public FolioListView(Context context) {
			super(context);
			init();
		}

		private void init() {
			setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(final AdapterView<?> parent, final View view, final int position,
						final long id) {

					// Guards against clicks arriving while the list is shorter than the position,
					// for example right after a rebuild.
					if ((_folioDirectories != null) && (position >= 0) && (position < _folioDirectories.size())) {
						onFileSelected(_folioDirectories.get(position));
					}

				}
			});
		}

	}

	// File selection handler
	public void onFileSelected(File file) {

		// Check if directory has a Folio.xml file and therefore be a Folio root
		boolean isFolio = false;
		// listFiles returns null for a non-directory or on error; such an entry is then treated as
		// not a folio.
		File[] list = file.listFiles();
		if (list != null) {
			for (File f : list) {
				// The name match ignores case, so "folio.xml" also marks a folio root.
				if ((f != null) && ("Folio.xml".compareToIgnoreCase(f.getName()) == 0)) {
					isFolio = true;
				}
			}
		}

		if (isFolio) {

			// Open folio
			_folioOpenController.openFolio(file);

		} else {

			// Display path which is relative to the sdcard root
			_edit.setText(file.getAbsolutePath()
					.replace(Environment.getExternalStorageDirectory().getAbsolutePath(), ""));

		}
	}

	public class FolioListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return _folioDirectories == null ? 0 : _folioDirectories.size();
		}

		@Override
		public long getItemId(final int position) {
			// Clicks are resolved by position in onItemClick, not by this id.
			return 0;
		}

		@Override
		public File getItem(final int position) {
			if ((_folioDirectories != null) && (position >= 0) && (position < _folioDirectories.size())) {
				return _folioDirectories.get(position);
			} else {
				return null;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// convertView is not reused; each call builds a new TextView.
			TextView folioView = null;

			// Check position
			if ((_folioDirectories != null) && (position >= 0) && (position < _folioDirectories.size())) {

				// Create view
				folioView = new TextView(parent.getContext());
				folioView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
						AbsListView.LayoutParams.WRAP_CONTENT));

				File file = getItem(position);
				if (file != null) {
					((TextView)folioView).setText(file.getName());

					// Check if directory has a Folio.xml file and therefore be a Folio root
					file = new File(file.getAbsoluteFile() + "/Folio.xml");
					if (file != null && file.isFile()) {
						((TextView)folioView).setBackgroundColor(Color.GREEN);
					}
				}

				((TextView)folioView).setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				((TextView)folioView).setPadding(0, 20, 0, 20);
			}

			// Returns null when the position is out of range.
			return folioView;
		}

	}

}
