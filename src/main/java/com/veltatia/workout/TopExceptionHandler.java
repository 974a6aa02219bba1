/*
 * Writes an uncaught exception's message, stack trace and full cause chain as text to the
 * app-private file stack.trace, then passes the exception on to the handler that was default when
 * this object was built. The file is written first because the delegate may end the process.
 */
package com.veltatia.workout;

import android.app.Activity;
import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;

/* Top-level exception handler.
 */
public class TopExceptionHandler implements Thread.UncaughtExceptionHandler
{
	private Activity app = null;
    private Thread.UncaughtExceptionHandler defaultUEH;
 
    public TopExceptionHandler(Activity app) {
        // Captured here, so the handler chained to is the one that was default when this
        // constructor ran.
        this.defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        this.app = app;
    }
 
    public void uncaughtException(Thread t, Throwable e) 
    {
    	StackTraceElement[] arr = e.getStackTrace();
    	
    	String report = e.toString() + "\n\n";
    	report += "--------- Stack trace ---------\n\n";
    	for (int i=0; i<arr.length; i++)
    		report += "    " + arr[i].toString() + "\n";
    	report += "-------------------------------\n\n";

    	// This header is written even when there is no cause. The first cause follows it directly,
    	// and each deeper cause gets its own header: e caused by A caused by B gives one header
    	// before A and one before B.
    	report += "--------- Cause ---------\n\n";
    	Throwable cause = e.getCause();
    	if (cause != null)
    	{
    		report += cause.toString() + "\n\n";
    	
	    	arr = cause.getStackTrace();
	    	for (int i=0; i<arr.length; i++)
	    		report += "    " + arr[i].toString() + "\n";    	
	    	
	    	while (cause.getCause() != null)
	    	{
	    		cause = cause.getCause();
	    		report += "--------- Cause ---------\n\n";
	    		report += cause.toString() + "\n\n";
	    		
	    		arr = cause.getStackTrace();
		    	for (int i=0; i<arr.length; i++)
		    		report += "    " + arr[i].toString() + "\n";
	    	}
    	}
    	report += "-------------------------------\n";    	
 
        try
        {
        	// MODE_PRIVATE replaces any earlier file, so only the latest crash is kept.
        	FileOutputStream trace = app.openFileOutput("stack.trace", Context.MODE_PRIVATE);
        	trace.write(report.getBytes());
        	trace.close();
        }
        catch (IOException ioe)
        {

        }
        
        defaultUEH.uncaughtException(t, e);
    }
}
