package com.veltatia.workout;

/* Trainer information: text and an icon.
 */
public class TrainerInfo 
{
	/**
	 * Text and image are stored as given, with no checks.
	 */
	public String text;
	public int image;
	
	public TrainerInfo(String text, int image)
	{
		this.text = text;
		this.image = image;
	}
}
