/*
 * Shows a three-row Facebook settings list (like, log in, invite friends) through SettingsAdapter
 * and runs the action for the tapped row. Login goes through GlobalConfig.authFacebook. Its
 * success callback updates the login row's status text and re-enables every row, and the static
 * facebooking flag blocks a second login while one is pending. onResume disables the invite row
 * while there is no unclosed Parse Facebook session. disableItems and enableItems set the
 * adapter's disabled threshold for rows built later and recolour the rows already on screen.
 */
package com.veltatia.workout.fragments;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veltatia.workout.GlobalConfig;
import com.veltatia.workout.R;
import com.veltatia.workout.activities.DialogActivity;
import com.veltatia.workout.activities.LikeActivity;
import com.veltatia.workout.activities.MainMenuActivity;
import com.veltatia.workout.adapters.SettingsAdapter;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.parse.ParseFacebookUtils;

public class FacebookSettingsFragment extends Fragment {
  private ListView layout;

  @Override
  public View onCreateView( LayoutInflater inflater, ViewGroup parent,
      Bundle container) {
    View result = null;
    // With no parent view the fragment builds no list and returns null.
    if (parent != null) {
      layout = (ListView) inflater.inflate(
          R.layout.settings, parent, false);

      Resources res = getActivity().getResources();

      SettingsAdapter.SettingsListItems items = new SettingsAdapter.SettingsListItems();
      String facebookStatus = "";
      // The status text needs an opened session, while the click handler and onResume only need a
      // session that is not closed.
      if( ParseFacebookUtils.getSession() != null && ParseFacebookUtils.getSession().isOpened())
        facebookStatus = res.getString(R.string.settings_facebook_connected);
      else {
        facebookStatus = res.getString(R.string.settings_facebook_not_connected);
      }

      items.add(res.getString(R.string.settings_facebook_like), "", SettingsAdapter.PLAIN);
      items.add(res.getString(R.string.settings_facebook_login), facebookStatus, SettingsAdapter.PLAIN);
      items.add(res.getString(R.string.settings_facebook_invite),
          res.getString(R.string.settings_facebook_invite_long), SettingsAdapter.PLAIN);


      adapter = new SettingsAdapter( this.getActivity(),
          R.id.base_list_text, items);
      layout.setAdapter(adapter);

      layout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick( AdapterView<?> arg0, View arg1,
            int position, long arg3) 
        {

          // Positions follow the order of the items.add calls above: 0 is like, 1 is login, 2 is
          // invite.
          switch(position) {
          case 0:
            getActivity().startActivity(new Intent(getActivity(), LikeActivity.class));
            break;
          case 1:
            // A session that is not closed counts as logged in, so the user only gets an
            // informational dialog and no new login starts.
            if( ParseFacebookUtils.getSession() != null && !ParseFacebookUtils.getSession().isClosed()) {

              Intent i = new Intent( getActivity(), DialogActivity.class);
              i.putExtra( "Text", getResources().getString(R.string.other_logged_to_facebook));
              i.putExtra("B1", getResources().getString(R.string.other_close));
              startActivity( i);
              return;
            }

            // facebooking is static and is cleared by both callbacks, so taps made while an
            // authFacebook call is pending return here.
            if( facebooking) return;
            facebooking = true;
            GlobalConfig.authFacebook(getActivity(), new Runnable() {
              public void run() {
                // The login item is the second row of the list
                View facebookView = layout.getChildAt(1);
                if (facebookView != null) {
                  TextView second = (TextView) facebookView
                      .findViewById(R.id.base_list_text_second);
                  if (second != null) {
                    String facebookStatus = getActivity().getResources()
                        .getString(R.string.settings_facebook_connected);
                    second.setText(facebookStatus);
                    second.postInvalidate();
                    // Passing -1 clears the disabled threshold, so the invite row becomes usable
                    // after login.
                    enableItems(-1);
                  }
                }

                facebooking = false;
              }
            }, new Runnable() {
              // On failure the flag is cleared first so the user can retry, then the connection
              // error dialog is shown.
              public void run() {
                facebooking = false;
                Intent i = new Intent( getActivity(), DialogActivity.class);
                i.putExtra( "Text", getResources().getString(R.string.other_error_connect_facebook));
                i.putExtra("B1", getResources().getString(R.string.other_close));
                startActivity( i);
              }
            });
            break;
          case 2:
            // The invite dialog needs a network; without one, a dialog explains why nothing
            // happens.
            if( GlobalConfig.isConnected( getActivity()))
              sendRequestDialog();
            else {
              Intent i = new Intent( getActivity(), DialogActivity.class);
              i.putExtra( "Text", getResources().getString(R.string.other_no_connection));
              i.putExtra("B1", getResources().getString(R.string.other_close));
              startActivity( i);
            }
            break;
          }
       
        }
      });
      result = layout;
    }
    return result;
  }

  @Override
  public void onResume() {
    // Checked on each resume, so the rows reflect a login made elsewhere. disableItems(2) greys
    // and disables position 2 and every position after it.
    if ( ParseFacebookUtils.getSession() != null && !ParseFacebookUtils.getSession().isClosed()) {
      enableItems(-1);
    } else
      disableItems(2);

    super.onResume();
  }
  
  public void onDestroy() {
    super.onDestroy();
    // Lowers the shared static counter in MainMenuActivity by one each time this fragment is
    // destroyed.
    MainMenuActivity.numFragments--;
  }
  
  private void sendRequestDialog() {
    Bundle params = new Bundle();
    params.putString("link", "http://play.google.com/store/apps/details?id=com.veltatia.workout");
    params.putString("picture", getResources().getString(R.string.facebook_picture));
    params.putString("name", getResources().getString(R.string.settings_facebook_invite_title));
    params.putString("caption", getResources().getString(R.string.facebook_caption));
    params.putString("description", getResources().getString(R.string.facebook_description));
    params.putString("message", getResources().getString(R.string.settings_facebook_invite_message));
    // The requests dialog sends params with the current Parse Facebook session, and its listener
    // only reports the outcome in a toast.
    WebDialog requestsDialog = (
        new WebDialog.RequestsDialogBuilder(getActivity(),
            ParseFacebookUtils.getSession(), params))
        .setOnCompleteListener(new WebDialog.OnCompleteListener() {

          @Override
          public void onComplete(Bundle values,
              FacebookException error) {
            // A cancel exception means the user closed the dialog; any other exception is shown as
            // a network error.
            if (error != null) {
              if (error instanceof FacebookOperationCanceledException) {
                Toast.makeText(getActivity()
                    .getApplicationContext(), 
                    "Request cancelled", 
                    Toast.LENGTH_SHORT).show();
              } else {
                Toast.makeText(getActivity()
                    .getApplicationContext(), 
                    "Network Error", 
                    Toast.LENGTH_SHORT).show();
              }
              } else {
                // With no error, a missing request id still means nothing was sent, and that is
                // reported as a cancel.
                final String requestId = values.getString("request");
                if (requestId != null) {
                  Toast.makeText(getActivity()
                      .getApplicationContext(), 
                      "Request sent",  
                      Toast.LENGTH_SHORT).show();
                } else {
                  Toast.makeText(getActivity()
                      .getApplicationContext(), 
                      "Request cancelled", 
                      Toast.LENGTH_SHORT).show();
                }
              }  

          }

        }).build();
    requestsDialog.show();
  }
 
  
  public void disableItems( int startingItem) {
      SettingsAdapter adapter = (SettingsAdapter) layout.getAdapter();
      // The threshold affects rows that getView builds later. The loop below recolours rows that
      // already exist, because setting the threshold does not redraw them.
      adapter.setDisabledItem( startingItem);
      
      // i runs over child views, so it equals the adapter position only while the list is scrolled
      // to the top.
      for( int i = startingItem; i < layout.getChildCount(); i++) {
        View facebookItem = layout.getChildAt(i);
        TextView title = (TextView) facebookItem
            .findViewById(R.id.base_list_text);
        title.setTextColor(Color.GRAY);
  
        TextView underneath = (TextView) facebookItem
            .findViewById(R.id.base_list_text_second);
        underneath.setTextColor(Color.GRAY);
      }
    }
  
  public void enableItems( int startingItem) {
    SettingsAdapter adapter = (SettingsAdapter) layout.getAdapter();
    // The threshold is set before -1 becomes 0. The adapter reads -1 as nothing disabled, whereas
    // 0 would disable every row; for the loop, -1 means start at the first child.
    adapter.setDisabledItem( startingItem);
    
    if( startingItem == -1) startingItem = 0;

    for( int i = startingItem; i < layout.getChildCount(); i++) {
      View facebookItem = layout.getChildAt( i);
      TextView title = (TextView) facebookItem
          .findViewById(R.id.base_list_text);
      title.setTextColor(getActivity().getResources().getColor(android.R.color.primary_text_dark));

      TextView underneath = (TextView) facebookItem
          .findViewById(R.id.base_list_text_second);
      underneath.setTextColor(getActivity().getResources().getColor(android.R.color.primary_text_dark));
    }
  }

  private SettingsAdapter adapter;
  /**
   * Because it is static, one pending login blocks taps in any instance of this fragment, and the
   * flag outlives a recreated fragment.
   */
  public static boolean facebooking = false;
}
