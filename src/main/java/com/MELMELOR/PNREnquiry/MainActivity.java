/*
 * Lets the user enter a ten-character PNR, keeps the five most recent searches in shared
 * preferences, and opens ShowPNRStatus with an API URL built from the chosen PNR. onCreate binds
 * the views before it loads the stored list, because addToRecent writes into the recent buttons.
 * The recent field mirrors the preference keys pnr1 to pnr5 in order, and the literal string
 * "NULL" marks an empty slot. A search is validated, saved and then opened, while a recent button
 * opens its stored value directly.
 */
package com.MELMELOR.PNREnquiry;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputFilter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private Button search;
    private Button recentPNR1, recentPNR2, recentPNR3, recentPNR4, recentPNR5;
    private LinearLayout parentLLMain;
    /**
     * In-memory copy of the five saved PNRs, newest first. setupSharedPreferences refills it to
     * exactly five entries, which savePNR and onClick rely on when they index 0 to 4.
     */
    private ArrayList<String> recent = new ArrayList<String>();
    private String url;
    private AutoCompleteTextView editText;
    public static final String MyPREFERENCES = "MyPrefs" ;
    private SharedPreferences sharedpreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        setupVariables();
        setupSharedPreferences();
    }

    private void setupVariables() {
        editText = (AutoCompleteTextView) findViewById(R.id.pnr_editText);
        // Typing is capped at ten characters, so the exact-length test in checkPNRData fails only
        // when the input is shorter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        search = (Button) findViewById(R.id.search);
        search.setOnClickListener(this);

        recentPNR1 = (Button) findViewById(R.id.pnr1);
        recentPNR1.setOnClickListener(this);

        recentPNR2 = (Button) findViewById(R.id.pnr2);
        recentPNR2.setOnClickListener(this);

        recentPNR3 = (Button) findViewById(R.id.pnr3);
        recentPNR3.setOnClickListener(this);

        recentPNR4 = (Button) findViewById(R.id.pnr4);
        recentPNR4.setOnClickListener(this);

        recentPNR5 = (Button) findViewById(R.id.pnr5);
        recentPNR5.setOnClickListener(this);

        parentLLMain = (LinearLayout) findViewById(R.id.parent_ll_main);
    }

    /**
     * Checks the entered PNR, saves it to the recent list
     * and opens the status screen for it
     */

    private void checkPNRData() {
        /***
         * PNR number should be 10 characters long to be accepted
         */
        if (editText.getText().toString().length() == 10) {
            String pnr = editText.getText().toString();
            savePNR(pnr);
            gotoShowPNRStatus(pnr);
        } else {
            // Any length other than ten shows this dialog, and pressing OK also clears the field
            // so the user starts over.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("Please Check your PNR and try again");
            alertDialog.setCancelable(true);
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    editText.setText("");
                }
            });
            AlertDialog alert = alertDialog.create();
            alert.show();
        }
    }

    private void gotoShowPNRStatus(String pnr) {
        // The PNR is inserted as a path segment, and the result is passed to ShowPNRStatus under
        // the "url" extra. The system property railwayapi.base may point the API elsewhere.
        url = System.getProperty("railwayapi.base", "https://api.railwayapi.com/") + "pnr_status/pnr/" + pnr + "/apikey/YOUR_API_KEY/";
        Intent intent = new Intent(this, ShowPNRStatus.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }



    private void savePNR(String pnr) {
        // Inserting at the front grows the list to six entries, but only indices 0 to 4 are
        // written, so the oldest one drops out. For example, [A,B,C,D,E] plus F becomes
        // [F,A,B,C,D,E] and is stored as F,A,B,C,D. A PNR searched twice takes two slots.
        recent.add(0,pnr);
        SharedPreferences.Editor editor = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit();
        editor.putString("pnr1", recent.get(0));
        editor.putString("pnr2", recent.get(1));
        editor.putString("pnr3", recent.get(2));
        editor.putString("pnr4", recent.get(3));
        editor.putString("pnr5", recent.get(4));
        // commit writes synchronously, so the reload on the next line reads the new values.
        editor.commit();
        // Reloading rebuilds recent from storage and refreshes the buttons, which brings the list
        // back to five entries.
        setupSharedPreferences();

    }

    private void setupSharedPreferences() {
        // The list is cleared first so that the five index-based adds below always start from an
        // empty list.
        recent.clear();
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        recent.add(0,sharedpreferences.getString("pnr1","NULL"));
        recent.add(1,sharedpreferences.getString("pnr2","NULL"));
        recent.add(2,sharedpreferences.getString("pnr3","NULL"));
        recent.add(3,sharedpreferences.getString("pnr4","NULL"));
        recent.add(4,sharedpreferences.getString("pnr5","NULL"));

        addToRecent();
    }

    private void addToRecent() {
        // Only slots that hold a real PNR are made visible, and this method never hides a button.
        if (!recent.get(0).equals("NULL")) {
            recentPNR1.setVisibility(View.VISIBLE);
        }
        if (!recent.get(1).equals("NULL")) {
            recentPNR2.setVisibility(View.VISIBLE);
        }
        if (!recent.get(2).equals("NULL")) {
            recentPNR3.setVisibility(View.VISIBLE);
        }
        if (!recent.get(3).equals("NULL")) {
            recentPNR4.setVisibility(View.VISIBLE);
        }
        if (!recent.get(4).equals("NULL")) {
            recentPNR5.setVisibility(View.VISIBLE);
        }


        // Text is set on every button, so a button for an unused slot carries the word NULL.
        recentPNR1.setText(""+recent.get(0));
        recentPNR2.setText(""+recent.get(1));
        recentPNR3.setText(""+recent.get(2));
        recentPNR4.setText(""+recent.get(3));
        recentPNR5.setText(""+recent.get(4));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                checkPNRData();
                break;
            case R.id.pnr1:
                // Recent buttons skip the length check and are not saved again, so reopening one
                // leaves the list order unchanged.
                gotoShowPNRStatus(recent.get(0));
                break;
            case R.id.pnr2:
                gotoShowPNRStatus(recent.get(1));
                break;
            case R.id.pnr3:
                gotoShowPNRStatus(recent.get(2));
                break;
            case R.id.pnr4:
                gotoShowPNRStatus(recent.get(3));
                break;
            case R.id.pnr5:
                gotoShowPNRStatus(recent.get(4));
                break;
        }
    }


}
