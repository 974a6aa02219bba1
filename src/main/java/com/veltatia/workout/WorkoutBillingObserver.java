/*
 * Holds a paid flag; getPaid reports false whenever GlobalConfig.isDebug is set, whatever was
 * stored.
 */
package com.veltatia.workout;

/* App billing.
 */
public class WorkoutBillingObserver 
{
	private boolean paid = false;
		
	public void setPaid(boolean value)
	{
		paid = value;
	}
	
	public boolean getPaid()
	{
		if (GlobalConfig.isDebug) return false;
		return paid;
	}		
}
