/*
 * Shows a ListPreference as a single-choice list in a custom dialog view, where tapping a row
 * commits it at once. onPrepareDialogBuilder sets selectedIndex to the current value and removes
 * the builder's title and positive button, and onCreateDialogView fills the view. onItemClick
 * records the row and closes the dialog as if the positive button was pressed, and onDialogClosed
 * then stores the chosen value. showDialog recolors the dialog buttons for the current night
 * filter mode.
 */
package com.t11.skyview.view.custom;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.t11.skyview.R;

import com.t11.skyview.scene.SceneViewController;

public class TEListPreference extends ListPreference implements AdapterView.OnItemClickListener{

    /**
     * An index into the entry values; it is -1 when the current value matches no entry, in which
     * case onDialogClosed stores nothing.
     */
    public int selectedIndex;
    public CharSequence dialogTitle;
    
    public TEListPreference(Context context) {
        super(context);
    }


    public TEListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public View onCreateDialogView() {
        View defaultDialogView = View.inflate(getContext(), 
                R.layout.dialog_te_list_preference, null);
        // A missing dialog title falls back to the preference's title.
        dialogTitle = getDialogTitle();
        if (dialogTitle == null) {
            dialogTitle = getTitle();
        }
        ((TextView)defaultDialogView.findViewById(2131296389)).setText(dialogTitle);
        ListView listView = (ListView)defaultDialogView.findViewById(android.R.id.list);
        listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(), 
                R.layout.row_te_list_choice, getEntries()));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Checks the row of the stored value, so the list opens with the current choice marked.
        listView.setItemChecked(findIndexOfValue(getValue()), true);
        listView.setOnItemClickListener(this);
        return defaultDialogView;
    }
    
    @Override
    public void onDialogClosed(boolean positiveResult) {
        // positiveResult is true only after the positive button or onItemClick. callChangeListener
        // lets a listener veto the value before setValue persists it.
        if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
            String selectedValue = getEntryValues()[selectedIndex].toString();
            if (callChangeListener(selectedValue)) {
                setValue(selectedValue);
            }
            
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // DialogPreference.onClick records which button was pressed, and the dismiss then reports
        // it to onDialogClosed as a positive result.
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();
    }
    
    @Override
    public void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Without both arrays, the handling falls to ListPreference.
        if (getEntries() == null || getEntryValues() == null) {
            super.onPrepareDialogBuilder(builder);
            return;
        }
        
        selectedIndex = findIndexOfValue(getValue());
        
        // The custom view carries its own title, and a row tap takes the place of the positive
        // button.
        builder.setTitle(null);
        builder.setPositiveButton(null, null);
    }
    
    @SuppressLint("NewApi")
    
    @Override
    public void showDialog(Bundle state) {
        // The dialog exists only after super.showDialog, so the button lookups must come after it.
        super.showDialog(state);
        
        Resources resources = getContext().getResources();
        Window window = getDialog().getWindow();
        int currentFilterColor;
        int currentButtonDrawable;
        // Picks a text color and a button background for each filter mode; NO_FILTER and any
        // unlisted mode share the last pair.
        switch (SceneViewController.NightFilterMode.readDefaultSharedPreferences(getContext())) {
        case RED_FILTER:
            currentFilterColor = 2131099761;
            currentButtonDrawable = 2131230819;
            break;
        case GREEN_FILTER:
            currentFilterColor = 2131099760;
            currentButtonDrawable = 2131230818;
            break;
        case NO_FILTER:
        default:
            currentFilterColor = 2131099762;
            currentButtonDrawable = 2131230817;
        }
        
        // android:id/button1 and button2 are the AlertDialog's positive and negative buttons,
        // looked up by name through getIdentifier.
        Button btnPositive = (Button)window.findViewById(resources.getIdentifier(
                "button1", "id", "android"));
        btnPositive.setTextColor(resources.getColor(currentFilterColor));
        Button btnNegative = (Button)window.findViewById(resources.getIdentifier(
                "button2", "id", "android"));
        btnNegative.setTextColor(resources.getColor(currentFilterColor));
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            btnPositive.setBackground(resources.getDrawable(currentButtonDrawable));
            btnNegative.setBackground(resources.getDrawable(currentButtonDrawable));
        } else {
            btnPositive.setBackgroundDrawable(resources.getDrawable(currentButtonDrawable));
            btnNegative.setBackgroundDrawable(resources.getDrawable(currentButtonDrawable));
        }
    }
}
