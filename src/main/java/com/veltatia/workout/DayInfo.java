/*
 * Parses one workout day's comma-separated strings of reps, exercise numbers and trainer numbers
 * into integer lists; a null string throws NullPointerException, and an empty or non-numeric entry
 * throws NumberFormatException.
 */
package com.veltatia.workout;

import java.util.ArrayList;

public class DayInfo {
	public ArrayList<Integer> reps;
    public int sets;
    public ArrayList<Integer> exercises;
    public ArrayList<Integer> beforeTrainers;
    public ArrayList<Integer> afterTrainers;
    
    public DayInfo(String reps_string, int sets_int, String exercises_string, String beforeTrainers_string, String afterTrainers_string) {
    	sets = sets_int;
        reps = new ArrayList<Integer>();
        exercises = new ArrayList<Integer>();
        beforeTrainers = new ArrayList<Integer>();
        afterTrainers = new ArrayList<Integer>();
        
        for (String s : reps_string.split(",")) {
        	// All spaces are removed, not just the outer ones, so " 12" becomes 12 but "1 2" also
        	// parses as 12.
        	s = s.replace(" ", "");
        	reps.add(Integer.valueOf(s));
        }
        for (String s : exercises_string.split(",")) {
        	s = s.replace(" ", "");
        	exercises.add(Integer.valueOf(s));
        }
        for (String s : beforeTrainers_string.split(",")) {
        	s = s.replace(" ", "");
        	// For example, "2, -1, 5" yields beforeTrainers [2, 5].
        	int tempInt = Integer.valueOf(s);
        	// negative values mark "no trainer"
        	if (tempInt > -1) beforeTrainers.add(Integer.valueOf(tempInt));
        }
        // Unlike beforeTrainers, negative values are kept here.
        for (String s : afterTrainers_string.split(",")) {
        	s = s.replace(" ", "");
        	afterTrainers.add(Integer.valueOf(s));
        }
    }
    
    /**
     * Replaces GlobalConfig.days with a new empty list, discarding any days stored there before.
     */
    public static void setupDays() {
        GlobalConfig.days = new ArrayList<DayInfo>();
    }
}
