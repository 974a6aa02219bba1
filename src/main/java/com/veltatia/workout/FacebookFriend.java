package com.veltatia.workout;

public class FacebookFriend implements Comparable<FacebookFriend> {
    
    public final String name;
    public final String id;
    
    public FacebookFriend(String name, String id) {
        this.name = name;
        this.id = id;
    }
    
    /**
     * Orders by name ignoring case; id is not compared, so friends with the same name tie.
     */
    @Override
    public int compareTo(FacebookFriend another) {
        return (name.compareToIgnoreCase(another.name));
    }
    
    public boolean equals(FacebookFriend another) {
        return (another.name.equalsIgnoreCase(name));
   }
}
