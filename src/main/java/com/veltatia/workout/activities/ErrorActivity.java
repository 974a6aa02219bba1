/*
 * Handles a crash report saved in stack.trace. Sending opens a mail chooser with the trace, the
 * user's contact choice and device details; going back deletes the report and restarts at the
 * splash screen. The static errorReport lets other code check whether a report is waiting.
 */
package com.veltatia.workout.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.veltatia.workout.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/* Error activity allows the user to either send program error reports to the developer or discard them.
 */
public class ErrorActivity extends Activity
{
	private boolean canContact;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.error);
	           
	    Button b = (Button)findViewById(R.id.send_error);
	    b.setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View v) 
	    	{
	    		ErrorActivity.this.sendError();
	    	}
	    });
	    
	    Button b1 = (Button)findViewById(R.id.back_error);
	    b1.setOnClickListener(new View.OnClickListener() 
	    {
	    	public void onClick(View v) 
	    	{
	    		ErrorActivity.this.clearErrorReport();
	    		ErrorActivity.this.finish();	
	    		ErrorActivity.this.startActivity(new Intent(ErrorActivity.this.getApplicationContext(), SplashActivity.class));
	    	}
	    });
	    
	    CheckBox c = (CheckBox)findViewById(R.id.contactcheck);
	    // Only the initial state is read here; sendError reads the checkbox again.
	    canContact = c.isChecked();
	}
	
    /**
     * Any key, not only back, discards the report, closes this screen and opens the splash screen;
     * returning true consumes the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	clearErrorReport();
		finish();
		ErrorActivity.this.startActivity(new Intent(ErrorActivity.this.getApplicationContext(), SplashActivity.class));
    	return true;
    }	
	
	public void clearErrorReport()
	{
		deleteFile("stack.trace");
	}
	
	public void sendError()
	{
		String trace = "";
		
	    // Each line is appended with a newline. A missing or unreadable file ends the method with
	    // no mail sent, and an unreadable file stays in place.
	    try (BufferedReader reader = new BufferedReader(new InputStreamReader(this.openFileInput("stack.trace"))))
	    {
	        String s;	        
	        while ((s = reader.readLine()) != null)
	        	trace += s + "\n";
	    } 
	    catch (FileNotFoundException e)
	    {
	    	return;
	    }
	    catch (IOException e)
	    {	        
	    	return;
	    }
		
		// Read the checkbox now so the user's current choice is reported
		canContact = ((CheckBox)findViewById(R.id.contactcheck)).isChecked();
		
		Intent sendIntent = new Intent(Intent.ACTION_SEND);        
        String subject = "Error report";
        // The body opens with two blank lines, then the trace, then a line such as "Contact user?
        // true", followed by device, OS and app version lines.
        String body = "\n\n" + trace + "\n\nContact user? " + canContact + "\n";

        String app_ver = "";
        try 
        {
            // If the package can't be found, the version line stays empty.
            app_ver = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } 
        catch (PackageManager.NameNotFoundException e) {}
        
        body += "Device: " + Build.PRODUCT + "\n";
        body += "OS: " + Build.VERSION.RELEASE + "\n";
        body += "Version: " + app_ver;
        
        sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@app.example" });
        sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(sendIntent, "Title:"));

		// The file is deleted right after the chooser starts, so the report is gone whether or not
		// a mail is actually sent.
		deleteFile("stack.trace");
	}
	
    /**
     * Reports whether stack.trace can be opened; try-with-resources closes the reader at once.
     */
    public static boolean errorReport(Context c)
    {
    	boolean result = false;
    	
    	try (BufferedReader reader = new BufferedReader(new InputStreamReader(c.openFileInput("stack.trace"))))
    	{
    		result = true;
    	}
    	catch (IOException e)
    	{
    		result = false;
    	}
    	
    	return result;
    }
}
