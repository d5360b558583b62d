/*
 * Contact form screen that checks email, name, subject and message locally and marks every field
 * that fails. Only when all four pass does it show a progress dialog and post the values as a
 * form-encoded Volley request. A success goes to handleResponse, which reads a JSON body and
 * either toasts its error or clears the form and confirms. A failure goes to handleError. Both
 * callbacks hide the same progressDialog, and onDestroy dismisses it. The input views are passed
 * between methods as arguments, not kept in fields.
 */
package com.app.blogpress.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDialog;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.app.blogpress.app.AppController;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.saakumi.azam.R;

import utils.AppUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactActivity extends AppCompatActivity
{
    private AppCompatDialog progressDialog;
    private Activity activity;
    private static final String TAG = ContactActivity.class.getSimpleName();

    private boolean isValidEmail(final String email)
    {
        final Pattern pattern = Pattern.compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        return pattern.matcher(email).matches();
    }
    private boolean isTooShort(final String value, final int minLength)
    {
        // A null value counts as too short. Length is counted in chars, so with minLength 5 the
        // four-letter "Anna" fails.
        return value == null || value.length() < minLength;
    }
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);

        activity=this;

        // Built before the views so that both response callbacks can hide the same dialog later.
        progressDialog = AppUtils.createProgressDialog(this,
                getString(R.string.contact_form),getString(R.string.contact_form_post_message));

        final TextInputEditText nameField=findViewById(R.id.your_name);
        final TextInputEditText emailField=findViewById(R.id.your_email);
        final TextInputEditText subjectField=findViewById(R.id.your_subject);
        final TextInputEditText messageField=findViewById(R.id.your_message);

        AppUtils.setupActivity(this);

        final Toolbar toolbar= findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar has just installed the toolbar as the
        // action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getString(R.string.contact_form));
        toolbar.setNavigationOnClickListener(view -> {
            onBackClick(view);
        });
        final MaterialButton submitButton= findViewById(R.id.post_message);

        // The four fields are captured here and passed on through submitForm into the request
        // callbacks.
        submitButton.setOnClickListener(view -> submitForm(emailField,nameField,subjectField,messageField,view));
    }
    private void onBackClick(View view) {
        onBackPressed();
    }
    private void handleResponse(TextInputEditText messageField, TextInputEditText emailField, TextInputEditText nameField, TextInputEditText subjectField, String response) {
        // The dialog is hidden before parsing, so it closes even if the body is not valid JSON.
        progressDialog.hide();
        try {
            JSONObject object = new JSONObject(response);

            // A JSON object with an "error" key is treated as a failure even though the request
            // itself succeeded. Any other JSON object counts as success.
            if (object.has("error")) {
                String message = object.getString("error");
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();

            } else {
                //  Clearing all the form fields.
                messageField.setText("");
                emailField.setText("");
                nameField.setText("");
                subjectField.setText("");

                AppUtils.showMessageDialog(activity, getString(R.string.contact_form), getString(R.string.contact_posted));
            }

        } catch (Throwable t) {
            // This catches any Throwable, including a JSONException from a body that is not JSON,
            // and shows its message in a toast.
            Toast.makeText(getApplicationContext(), t.getMessage(), Toast.LENGTH_LONG).show();
            t.printStackTrace();
        }


    }
    private void handleError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // Starts empty so a response without a Content-Type header goes to the status-code branch
        // below.
        String contentType = "";
        if (response != null && response.headers.size() > 0) {
            // read the content type
            if (response.headers.containsKey("Content-Type")) {
                contentType = response.headers.get("Content-Type");
            }
        }
        // The contentType null check covers a header map that holds the key with a null value.
        // When there is no network response at all, no toast is shown and only the loader is
        // hidden.
        if (response != null && contentType != null) {

            // A JSON error body must carry both "message" and "code". If either is missing,
            // getString throws, and the failure is only printed, with no toast. A response that is
            // not JSON shows the status code and the error message instead.
            if (response.data != null && contentType.contains("application/json")) { // let's grab the error from the response
                String jsonString = new String(response.data);
                Log.d(TAG, jsonString);
                try {
                    JSONObject object = new JSONObject(jsonString);
                    String message = object.getString("message");
                    String code = object.getString("code");
                    Toast.makeText(getApplicationContext(), code + ": " + message, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                // some other error message
                Toast.makeText(getApplicationContext(), "Status Code: " + error.networkResponse.statusCode + "\n"
                        + error.getMessage(), Toast.LENGTH_LONG).show();
            }

        }
        // hide loader
        progressDialog.hide();
    }
    private void submitForm(TextInputEditText emailField, TextInputEditText nameField, TextInputEditText subjectField, TextInputEditText messageField, View view) {
        // Every check runs even after one fails, so all invalid fields show their errors at the
        // same time.
        boolean isError=false;

        final String userEmail=emailField.getText().toString();

        if (!isValidEmail(userEmail))
        {
            isError=true;
            emailField.setError(getString(R.string.error_invalid_email));

        }

        final String user=nameField.getText().toString();
        if(isTooShort(user,  5)) {
            isError=true;
            // The first 5 picks the plural form and the second fills the format argument, so both
            // must be the same minimum as in the check above.
            nameField.setError(getResources()
                    .getQuantityString(R.plurals.error_length, 5, 5));
        }
        final String userSubject=subjectField.getText().toString();
        if(isTooShort(userSubject,  10))
        {
            isError=true;
            subjectField.setError(getResources().getQuantityString(R.plurals.error_length,10, 10));
        }
        final String userMessage=messageField.getText().toString();


        if(isTooShort(userMessage,  30))
        {
            isError=true;
            messageField.setError(getResources().getQuantityString(R.plurals.error_length,30, 30));
        }
        if(!isError)
        {
            // Processing and sending the message.
            progressDialog.show();

            // The current time in milliseconds is appended as a query value, so each submission
            // uses a different URL.
            final String url = "https://blog.example/wp-json/bp4a-api/v2/send_message/?t=" + System.currentTimeMillis();

            // Volley delivers both callbacks to handleResponse or handleError; the four field
            // views travel with them as arguments.
            StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
                // response
                handleResponse(messageField, emailField, nameField, subjectField, response);
            }, error -> {
                // error
                handleError(error);
            }
            )
            {
                @Override
                public Map<String, String> getHeaders() {
                    // The Authorization value is fetched again each time Volley asks for the
                    // headers.
                    final String secureAuth = AppUtils.getAuthorizationHeader();
                    Map<String, String> headers = new HashMap<String, String>();
                    // Declares the form encoding that Volley uses for the getParams map it sends
                    // as the POST body.
                    headers.put("Content-Type", "application/x-www-form-urlencoded");
                    headers.put("Authorization", secureAuth);
                    return headers;
                }

                @Override
                protected Map<String, String> getParams() {
                    // Sends the values read at submit time, not the current field text, because
                    // the finals are captured in this closure.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("contact_name", user);
                    params.put("contact_email", userEmail);
                    params.put("contact_subject", userSubject);
                    params.put("contact_message", userMessage);

                    return params;
                }
            };


            // Queued on the shared application queue; the response arrives later, after submitForm
            // has returned.
            AppController.getInstance().addToRequestQueue(request);

        }
    }


    @Override
    public void onResume()
    {
        super.onResume();
       // Logs a screen view each time the screen returns to the foreground, not only when it is
       // first created.
       AppController.getInstance().getAnalyticsTracker().trackScreenView(this,TAG);
    }

    @Override
    protected void onDestroy()
    {
        // Each response only hides the loader; its window goes with the screen.
        progressDialog.dismiss();
        super.onDestroy();
    }


}
