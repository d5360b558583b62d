/*
 * Shows a comment form with name, email and comment fields and posts its contents for the story in
 * postId. A click on the post button runs onSubmitClicked, which checks commentsOpen and then
 * validates all three fields. Only when every field passes does it show progressDialog and queue a
 * form-encoded POST. onCommentPosted or onCommentError then handles the reply, and each hides
 * progressDialog. postId and commentsOpen are public and must be set before the button is clicked,
 * and progressDialog is created in onCreateView.
 */
package app.feed;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.Fragment;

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

// Fragment to post comments
public class CommentFragment extends Fragment {
    private static final String TAG = CommentFragment.class.getSimpleName();
    /**
     * Story id placed in the request path after every "P" is removed, so "P42" becomes "42".
     */
    public String postId;
    /**
     * Decides whether a click submits or only shows the comments-closed toast.
     */
    public Boolean commentsOpen;
    /**
     * Created in onCreateView, shown just before the request is queued and hidden by both response
     * callbacks.
     */
    private AppCompatDialog progressDialog;

    /**
     * True for null or for a value no longer than length, so the shortest accepted value is
     * length + 1 characters, for example 7 for the name and 41 for the comment.
     */
    private boolean isTooShort(String value, int length) {
        return value == null || value.length() <= length;
    }

    private boolean isValidEmail(String target) {
        Pattern EMAIL_ADDRESS_PATTERN = Pattern
                .compile("^[_A-Za-z0-9-+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        return EMAIL_ADDRESS_PATTERN.matcher(target).matches();
    }

    private void onCommentPosted(TextInputEditText _your_comment, TextInputEditText _your_name, TextInputEditText _your_email, String response) {
        // The dialog is hidden before parsing, so it closes whichever branch runs.
        progressDialog.hide();
        try {
            JSONObject jsonObj = new JSONObject(response);
            // A successful HTTP reply can still carry an "error" key. Its text is shown and the
            // fields keep their input, so the user can edit and resend.
            if (jsonObj.has("error")) {
                String error = jsonObj.getString("error");

                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            } else {

                // The fields are cleared only when the server reports no error.
                _your_comment.setText("");
                _your_name.setText("");
                _your_email.setText("");

                AppUtils.showMessageDialog(getActivity(),getString(R.string.post_comment),
                        getString(R.string.comment_posted));
            }

        } catch (Throwable t) {
            // A body that is not valid JSON is only printed, and no message reaches the user.
            t.printStackTrace();
        }
    }

    private void onCommentError(VolleyError error) {
        NetworkResponse networkResponse = error.networkResponse;
        String contentType = "";
        // contentType stays empty when there is no response or no exact "Content-Type" key, and
        // that routes the error to the else branch.
        if (networkResponse != null && networkResponse.headers.size() > 0) {
            if(networkResponse.headers.containsKey("Content-Type")) {
                contentType = networkResponse.headers.get("Content-Type");
            }
        }

        // A JSON error body is expected to hold "code" and "message". For example,
        // {"code":"c","message":"m"} shows "c: m". The bytes are decoded with the platform default
        // charset.
        if(networkResponse != null && networkResponse.data != null && contentType.contains("application/json")) {
            String jsonError = new String(networkResponse.data);
            Log.d(TAG, jsonError);
            try {
                JSONObject jsonObject = new JSONObject(jsonError);
                Toast.makeText(getContext(), jsonObject.getString("code") + ": " + jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // A non-JSON reply shows its status code and the error message, while no response at
            // all shows the server_unavailable text.
            if (networkResponse != null) {
                Toast.makeText(getContext(), "Status Code: " + error.networkResponse.statusCode + "\n" + error.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), getString(R.string.server_unavailable), Toast.LENGTH_LONG).show();
            }
        }

        // The dialog is hidden after the message in every branch, including when the JSON error
        // body fails to parse.
        progressDialog.hide();
    }

    private void onSubmitClicked(TextInputEditText _your_email, TextInputEditText _your_name, TextInputEditText _your_comment, View view) {
        if (commentsOpen) {

            // Now we have to validate the data
            boolean cancel = false;

            // Check for a valid _user email address.
            final String email = _your_email.getText().toString();
            if (! isValidEmail(email)) {
                _your_email.setError(getString(R.string.error_invalid_email));
                cancel = true;
            }

            final String name = _your_name.getText().toString();
            // With 6 the name needs at least 7 characters. The value is passed both as the plural
            // quantity and as the format argument.
            int minLength = 6;
            if (isTooShort(name, minLength)) {
                _your_name.setError(getResources().getQuantityString(R.plurals.error_length, minLength, minLength));
                cancel = true;
            }

            final String comment = _your_comment.getText().toString();
            // The same variable is reused for the comment, which then needs at least 41
            // characters.
            minLength = 40;
            if (isTooShort(comment, minLength)) {
                _your_comment.setError(getResources().getQuantityString(R.plurals.error_length, minLength, minLength));
                cancel = true;
            }


            if (!cancel) {

                progressDialog.show();

                String post_comment_url = "post_comment/_STORY_ID_/";
                // The placeholder in the path is replaced with postId minus its "P" characters, so
                // "P42" yields post_comment/42/ under the API base.
                String comment_url = "https://news.example/blog/wp-json/bp4a-api/v2/" + post_comment_url.replace("_STORY_ID_", postId.replace("P", ""));

                StringRequest request = new StringRequest(Request.Method.POST,
                        comment_url, response -> onCommentPosted(_your_comment, _your_name, _your_email, response), this::onCommentError) {

                    /**
                     * Passing some request headers
                     */
                    @Override
                    public Map<String, String> getHeaders() {
                        Map<String, String> headers = new HashMap<String, String>();
                        // The body is sent form-encoded, with the Authorization value supplied by
                        // AppUtils.
                        headers.put("Content-Type", "application/x-www-form-urlencoded");
                        headers.put("Authorization", AppUtils.getAuthorizationHeader());
                        return headers;
                    }

                    @Override
                    protected Map<String, String> getParams()
                    {
                        Map<String, String>  params;

                        params = new HashMap<String, String>();
                        // The values captured during validation are sent, not whatever the fields
                        // hold when Volley builds the body.
                        params.put("comment_name", name);
                        params.put("comment_email", email);
                        params.put("post_comment", comment);

                        return params;
                    }
                };

                // The request goes on the shared application queue, and its result arrives through
                // onCommentPosted or onCommentError.
                AppController.getInstance().addToRequestQueue(request);
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.comments_are_closed), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialog and the field views are set up here because onSubmitClicked and both
        // callbacks rely on them.
        View rootView = inflater.inflate(R.layout.tab_postcomments, container, false);

        // Creating Progress dialog
        progressDialog = AppUtils.createProgressDialog(getActivity(),
                getString(R.string.comment_post_title),
                getString(R.string.comment_post_description));

        TextInputEditText your_name = rootView.findViewById(R.id.your_name);
        TextInputEditText your_email = rootView.findViewById(R.id.your_email);
        TextInputEditText your_comment = rootView.findViewById(R.id.your_comment);

        MaterialButton postButton = rootView.findViewById(R.id.post_comment);
        // The lambda passes the views in the email, name, comment order that onSubmitClicked
        // expects.
        postButton.setOnClickListener(view -> onSubmitClicked(your_email, your_name, your_comment, view));
        return rootView;
    }
}
