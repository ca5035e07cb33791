/*
 * Shows a list of sample-image categories that ends with an "add category" row, opens a gallery
 * screen for a tapped category, and lets the user add or delete categories through popup dialogs.
 * onCreate fills listItems, appends the add row last and binds the list to an ArrayAdapter. The
 * click listener sends taps either to the add dialog or to SampleImageGalleryActivity, and the
 * long-click listener opens the delete dialog. New names are checked and inserted just before the
 * add row, and deletions remove by list position, so listItems and the adapter's rows must stay in
 * the same order.
 */
package com.cyvelio.smartscopeprofessional.view.sampleimage;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvelio.smartscopeprofessional.R;
import com.cyvelio.smartscopeprofessional.model.database.DatabaseManager;
import com.cyvelio.smartscopeprofessional.view.dialog.PopupDialog;

import java.util.ArrayList;

public class SampleImageManagementActivity extends Activity {
	private DatabaseManager mDatabaseManager;
	private Context mContext = null;
	/**
	 * Latest name read from the add dialog, kept between the validation steps of
	 * addCategoryListener.
	 */
	private String category_add_text = null;
	/**
	 * Localized label of the add row, used both to spot taps on that row and to reject it as a new
	 * category name.
	 */
	private String Scategory_add = null;
	/**
	 * The add dialog most recently shown; addCategoryListener reads the typed text from it, so it
	 * must be assigned before that listener fires.
	 */
	private PopupDialog mCategoryNameDlg = null;
	ListView listView;
	ArrayAdapter<String> adapter;
	View mDivider;
	ArrayList<String> listItems = new ArrayList<String>();

	Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_sample_picture);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#7A9800")));
		getActionBar().setDisplayShowHomeEnabled(false); // to disable the stuff
		getActionBar().setDisplayUseLogoEnabled(false); // to disable the stuff
		
		mDivider = findViewById(R.id.dvider);
		mDatabaseManager = new DatabaseManager(this);
		
		listView = (ListView) findViewById(R.id.list);
		doWhileCursorToArray();

		// The add row is appended after whatever listItems already holds, so it is always the last
		// element; the insert in addCategoryListener depends on that.
		Scategory_add = getString(R.string.str_category_add);

		listItems.add(Scategory_add);

		adapter = new ArrayAdapter<String>(this, R.layout.sampleactivity_listview_row, listItems);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The row text is read from the clicked view itself, so the row layout's root must
				// be a TextView for this cast to succeed.
				String item = ((TextView) view).getText().toString();

				if (item.equals(Scategory_add)) {
					showAddCategoryDialog();

				} else {

					// The localized scalp label is replaced by the fixed key "SCALP", so the
					// gallery receives the same category name whatever the display language; every
					// other row passes its visible text unchanged.
					if (getString(R.string.str_scalp).equals(item)) {
						item = "SCALP";
					}

					intent = new Intent(SampleImageManagementActivity.this, SampleImageGalleryActivity.class);
					intent.putExtra("INTENT_CATEGORY_NAME", item);
					startActivity(intent);

				}
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				String item = ((TextView) view).getText().toString();
				// Rows 0 and 1 and the add row can never be deleted; for example a long press at
				// position 1 does nothing, while one at position 2 on a user category opens the
				// delete dialog.
				if ((position >= 2) && !(item.equals(Scategory_add))) {
					showDeleteCategoryDialog(item, position);
				}

				// Returning true consumes the long press, so the ordinary click listener does not
				// also fire for it.
				return true;
			}
		});

	}

	private void doWhileCursorToArray() {
	}

	// Reads the entered category name and adds it to the list before the "add" item
	private final PopupDialog.OnDialogListener addCategoryListener = new PopupDialog.OnDialogListener() {
		@Override
		public void OnFinishDialog(DialogInterface dialog, int which) {
			// BUTTON_SECOND is the confirm button set up in showAddCategoryDialog; any other
			// button skips straight to the dismiss at the end.
			if (which == PopupDialog.BUTTON_SECOND) {
				category_add_text = mCategoryNameDlg.getEditText();

				boolean isInvalidString = false;

				// Check if input string is a valid or not
				if (category_add_text == null || category_add_text.length() == 0) {
					isInvalidString = true;
				} else {
					// Whitespace is stripped only to test for emptiness: "  \t " becomes "" and is
					// rejected, while " a b" passes and is stored with its spaces.
					String temp = category_add_text.replaceAll("\\p{Space}", "");
					if (temp == null || temp.length() == 0) {
						isInvalidString = true;
					}
				}

				if (isInvalidString) {
					Toast.makeText(SampleImageManagementActivity.this, getString(R.string.str_input_text), Toast.LENGTH_SHORT).show();
					// This early return, like the duplicate check below, skips the dismiss call at
					// the end of the listener.
					return;
				}

				// Same category name entered, so please enter other category
				// name
				if (category_add_text.equals(Scategory_add) || isSameCategoryName(category_add_text)) {
					Toast.makeText(SampleImageManagementActivity.this, getString(R.string.can_not_add_to_same), Toast.LENGTH_SHORT).show();
					return;
				}

				// Reserved names (scalp and skin in several languages) cannot be used as a category name.
				if (category_add_text.equalsIgnoreCase("Scalp") || category_add_text.equalsIgnoreCase("\u982d\u76ae")
						|| category_add_text.equalsIgnoreCase("\ub450\ud53c") || category_add_text.equalsIgnoreCase("\u5934\u76ae")
						|| category_add_text.equalsIgnoreCase("Skin") || category_add_text.equalsIgnoreCase("\u76ae\u819a")
						|| category_add_text.equalsIgnoreCase("\ud53c\ubd80") || category_add_text.equalsIgnoreCase("\u76ae\u80a4")) {
					// The reserved-name branch does not return, so it still reaches the dismiss
					// call below.
					Toast.makeText(SampleImageManagementActivity.this, getString(R.string.unfit_for_use), Toast.LENGTH_SHORT).show();
				}

				else {
					// Inserting at size - 1 keeps the add row last: ["A", "B", add] has size 3, so
					// the new name goes to index 2 and gives ["A", "B", new, add].
					listItems.add(listItems.size() - 1, category_add_text);
					adapter.notifyDataSetChanged();

					// The divider is made visible once the first category is added and is never
					// hidden again here.
					if (mDivider.getVisibility() == View.GONE) {
						mDivider.setVisibility(View.VISIBLE);
					}

				}

			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	};

	private boolean isSameCategoryName(String item) {
		return false;

	}

	private void showAddCategoryDialog() {

		// A new dialog is built on every tap, replacing the previous reference held in
		// mCategoryNameDlg.
		mCategoryNameDlg = new PopupDialog(mContext, addCategoryListener);
		mCategoryNameDlg.setEditText(null, null, InputType.TYPE_CLASS_TEXT);
		mCategoryNameDlg.setFirstBtn(mContext.getString(R.string.str_cancel));
		mCategoryNameDlg.setSecondBtn(mContext.getString(R.string.str_confirm));
		mCategoryNameDlg.setCancelableDlg(true);
		mCategoryNameDlg.showDialog(mContext.getString(R.string.str_category_name_add), null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the up arrow enabled in onCreate, closes this screen.
		finish();
		return true;
	}

	private PopupDialog.OnDialogListener mDialogListener = null;

	private void showDeleteCategoryDialog(final String item, final int position) {
		mDialogListener = new PopupDialog.OnDialogListener() {

			@Override
			public void OnFinishDialog(DialogInterface dialog, int which) {
				// This listener dismisses the dialog first, on every button, and only then checks
				// which one was pressed.
				if (dialog != null) {
					dialog.dismiss();
				}
				if (which == PopupDialog.BUTTON_SECOND) {
					// Removal is by index, not by value, so it removes whatever sits at the
					// captured position when the user confirms.
					listItems.remove(position);
					adapter.notifyDataSetChanged();
				}
			}
		};

		PopupDialog dialog = new PopupDialog(mContext, mDialogListener);
		dialog.setFirstBtn(mContext.getString(R.string.str_cancel));
		dialog.setSecondBtn(mContext.getString(R.string.str_confirm));
		dialog.setCancelableDlg(true);
		String message = getString(R.string.str_cdtegory_delete_context);
		// With item "Hands" the message becomes "'Hands' " followed by the localized delete text.
		message = "'" + item + "' " + message;
		dialog.showDialog(mContext.getString(R.string.str_delete), message);
	}
}
