/*
 * Holds one exercise's description plus integer ids for its rest image, two rep images and a loop
 * animation; the constructor takes imageRep1 before imageRest.
 */
package com.veltatia.workout;

public class ExerciseInfo {
    public int imageRest;
    public int imageRep1;
    public int imageRep2;
    public String description;
    public int loopAnim;

    public ExerciseInfo(String description, int imageRep1, int imageRest, int imageRep2, int loopAnim) {
    	this.description = description;
    	this.imageRest = imageRest;
    	this.imageRep1 = imageRep1;
        this.imageRep2 = imageRep2;
        this.loopAnim = loopAnim;
    }
}
