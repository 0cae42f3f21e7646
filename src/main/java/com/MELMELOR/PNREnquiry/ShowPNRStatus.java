/*
 * Shows the status of one PNR by fetching JSON from the URL passed in the "url" extra, then
 * filling the screen's text views and adding one row per passenger. onCreate must read the extra
 * and bind the views before startJSONExec, because the request uses url and the callback writes
 * into the views. JSONParser is given the URL and reports back through processFinish. A null
 * result or an error response code shows a dialog whose OK button opens MainActivity.
 */
package com.MELMELOR.PNREnquiry;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowPNRStatus extends AppCompatActivity {

    private String url;
    private TextView pnrNumber;
    private TextView trainNumber;
    private TextView trainName;
    private TextView className;
    private TextView chartStatus;
    private TextView source;
    private TextView destination;
    private TextView boardingAt;
    private TextView reservationUpto;
    private LinearLayout parentLL;
    private String trainN;
    private boolean trainNotSet = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_pnr_status);
        getIntentExtras();
        setupVariables();
        startJSONExec();

    }

    private void getIntentExtras() {
        url = getIntent().getStringExtra("url");
    }

    private void setupVariables() {
        pnrNumber = (TextView) findViewById(R.id.pnr_number);
        trainNumber = (TextView) findViewById(R.id.train_number);
        trainName = (TextView) findViewById(R.id.train_name);
        className = (TextView) findViewById(R.id.class_name);
        chartStatus = (TextView) findViewById(R.id.chart_status);
        source = (TextView) findViewById(R.id.source);
        destination = (TextView) findViewById(R.id.destination);
        boardingAt = (TextView) findViewById(R.id.boarding_at);
        reservationUpto = (TextView) findViewById(R.id.reservation_upto);
        parentLL = (LinearLayout) findViewById(R.id.parent_ll);
    }

    private void startJSONExec() {
        new JSONParser(new JSONParser.AsyncResponse() {
            @Override
            public void processFinish(JSONObject output) {
                // A null result is treated as bad input and sends the user back through the
                // dialog, while a non-null result is parsed.
                if (output != null) {
                    try {
                        processData(output);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    showAlertDialog("Wrong Input \n Please Try Again");
                }
            }
        }).execute(url);
    }

    private void processData(JSONObject output) throws JSONException {
        try {

            // These alerts do not stop parsing. The fields below are still read, and a missing key
            // raises a JSONException that is caught at the end of the method.
            if (output.getInt("response_code") == 204 || output.getInt("response_code") == 404) {
                showAlertDialog("Server busy. \n Please try again");
            }

            if (output.getInt("response_code") == 410) {
                showAlertDialog("Incorrect PNR number entered \n Please check PNR and try again ");
            }

            // All reads come before any view update, so one missing or mistyped key leaves every
            // header view untouched and adds no passenger rows.
            long pnr = output.getLong("pnr");
            int trainNo = output.getInt("train_num");
            String trainNameValue = output.getString("train_name");
            String classNameValue = output.getString("class");
            String chartStatusValue = output.getString("chart_prepared");
            String sourceValue = output.getJSONObject("from_station").getString("name");
            String destinationValue = output.getJSONObject("to_station").getString("name");
            String boardingAtValue = output.getJSONObject("boarding_point").getString("name");
            String reservationUptoValue = output.getJSONObject("reservation_upto").getString("name");

            pnrNumber.setText(String.valueOf(pnr));
            trainNumber.setText(String.valueOf(trainNo));
            trainName.setText(trainNameValue);
            // Only the exact string "Y" counts as prepared, so any other value, including
            // lowercase or empty, shows not prepared.
            if (chartStatusValue.equals("Y")) {
                chartStatus.setText("CHART PREPARED");
            }else
                chartStatus.setText("CHART NOT PREPARED");
            className.setText(classNameValue);
            source.setText(sourceValue);
            destination.setText(destinationValue);
            boardingAt.setText(boardingAtValue);
            reservationUpto.setText(reservationUptoValue);

            // An empty passengers array adds no rows.
            JSONArray passengersList = output.getJSONArray("passengers");

                for (int i=0; i<passengersList.length(); i++) {
                    // Each passenger gets a newly inflated row appended to parentLL, so rows
                    // appear below the existing content in array order.
                    View view = getLayoutInflater().inflate(R.layout.passengers_list, null);

                    String sNo = passengersList.getJSONObject(i).getString("no");
                    String bookStatusValue = passengersList.getJSONObject(i).getString("booking_status");
                    String currStatusValue = passengersList.getJSONObject(i).getString("current_status");

                    TextView serialText = (TextView) view.findViewById(R.id.serial);
                    serialText.setText(sNo);
                    TextView bookPosText = (TextView) view.findViewById(R.id.book_pos);
                    bookPosText.setText(bookStatusValue+"");
                    TextView currPosText = (TextView) view.findViewById(R.id.curr_pos);
                    currPosText.setText(currStatusValue+"");
                    parentLL.addView(view);
                }

        } catch (JSONException e) {
            // Parse failures are only logged here, and no dialog is shown for them.
            e.printStackTrace();
        }
    }

    private void showAlertDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        // Because the dialog is cancelable, back or an outside touch closes it without the
        // navigation below and leaves this screen showing.
        builder.setCancelable(true);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK starts a new MainActivity, and this screen is not finished here.
                startActivity(new Intent(ShowPNRStatus.this,MainActivity.class));
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
