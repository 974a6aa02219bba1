/*
 * Posts an invite story to a given friend's Facebook feed from a frameless dialog fragment.
 * postOnWall first checks that the Parse Facebook session holds publish_actions. If it does not,
 * the method requests that permission and returns without posting, so it has to be called again
 * once the permission is granted. With the permission, it sends an asynchronous Graph POST to the
 * friend's feed. When the response arrives, it shows a toast with the result and sets the tapped
 * button's text to match success or failure.
 */
package com.veltatia.workout.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.veltatia.workout.R;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.android.AsyncFacebookRunner;
import com.parse.ParseFacebookUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteFacebookDialogFragment extends DialogFragment {
  private static final String PENDING_PUBLISH_KEY = "pendingPublishReauthorization";
  private boolean pendingPublishReauthorization = false;
  private AsyncFacebookRunner mAsyncRunner;
  private Activity mActivity;

  @Override
  public void onCreate( Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    int style = DialogFragment.STYLE_NO_FRAME;
    // Theme 0 leaves the choice of theme to DialogFragment, while STYLE_NO_FRAME drops the dialog
    // frame.
    setStyle(style, 0);
  }

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    return layout;
  }

  public static InviteFacebookDialogFragment newInstance() {
    InviteFacebookDialogFragment frag = new InviteFacebookDialogFragment();

    return frag;
  }

  /**
   * Simple helper to check if a collection contains all PERMISSIONS we want.
   */
  private boolean isSubsetOf( Collection<String> subset,
      Collection<String> superset) {
    // Returns false at the first entry that is missing; an empty subset returns true.
    for (String string : subset) {
      if (!superset.contains(string)) {
        return false;
      }
    }
    return true;
  }
  private void publishStory( String friendID, View v) {
  }

  private static final List<String> PERMISSIONS = Arrays.asList(
      "publish_actions");


  private LinearLayout layout;
  private LinearLayout invite_list_container;

  public void postOnWall(final String facebookId, final View v) {
    // Kept for the callback, which may run after the dialog is dismissed, when getActivity() is null.
    mActivity = getActivity();
    Session session = ParseFacebookUtils.getSession();
    if (session != null) {

      // Check for publish permissions    
      List<String> permissions = session.getPermissions();
      // When the permission is missing, this records a pending reauthorization and asks for
      // publish rights with this fragment as the requester; nothing is posted on this call.
      if (!isSubsetOf(PERMISSIONS, permissions)) {                
        pendingPublishReauthorization = true;
        Session.NewPermissionsRequest newPermissionsRequest = new Session
            .NewPermissionsRequest(this, PERMISSIONS);
        session.requestNewPublishPermissions(newPermissionsRequest);
        return;
      }

      Bundle postParams = new Bundle();
      postParams.putString("link", "http://play.google.com/store/apps/details?id=com.veltatia.workout");
      postParams.putString("picture", getResources().getString(R.string.facebook_picture));
      postParams.putString("name", getResources().getString(R.string.settings_facebook_invite_title));
      postParams.putString("caption", getResources().getString(R.string.facebook_caption));
      postParams.putString("description", getResources().getString(R.string.facebook_description));
      postParams.putString("message", getResources().getString(R.string.settings_facebook_invite_message));
      

      // Error responses show Facebook's error message in a toast; successful ones show the new
      // post id.
      Request.Callback callback= new Request.Callback() {
        public void onCompleted( Response response) {

          FacebookRequestError error = response.getError();
          if (error != null) {
            Toast.makeText(mActivity
                .getApplicationContext(),
                error.getErrorMessage(),
                Toast.LENGTH_SHORT).show();
          } else {
            JSONObject graphResponse = response
                .getGraphObject()
                .getInnerJSONObject();
            String postId = null;
            // If the id cannot be read, postId stays null and the JSON failure is only logged.
            try {
              postId = graphResponse.getString("id");
            } catch (JSONException e) {
              Log.i("",
                  "JSON error " + e.getMessage());
            }
            Toast.makeText(mActivity
                .getApplicationContext(),
                postId,
                Toast.LENGTH_LONG).show();
          }
          // v must be a Button. Its text is changed through runOnUiThread because the callback may
          // run off the UI thread.
          if (response.getError() == null) {
            if( mActivity != null){
              mActivity.runOnUiThread( new Runnable() {
                public void run() {
                  ((Button) v).setText("Invited");
                }
              });
            }
          } else if( mActivity != null) {

            mActivity.runOnUiThread(new Runnable() {
              public void run() {
                ((Button) v).setText("Invite");
              }
            });
          }
        }
      };

      // Posts to the friend's feed edge; for example, id 12345 gives the path 12345/feed.
      // RequestAsyncTask runs the request off the UI thread.
      Request request = new Request(session, facebookId + "/feed", postParams, 
          HttpMethod.POST, callback);

      RequestAsyncTask task = new RequestAsyncTask(request);
      task.execute();
    }
  }
}
