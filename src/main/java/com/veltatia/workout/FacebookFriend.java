/*
 * Represents a friend by name and id, ordered and compared by name ignoring case, so sorting is
 * alphabetical and two friends sharing a name are equal even with different ids.
 */
package com.veltatia.workout;

public class FacebookFriend implements Comparable<FacebookFriend> {
    
    public final String name;
    public final String id;
    
    public FacebookFriend(String name, String id) {
        this.name = name;
        this.id = id;
    }
    
    @Override
    public int compareTo(FacebookFriend another) {
        // Negative when this name sorts first, e.g. "amy" before "Bob".
        return (name.compareToIgnoreCase(another.name));
    }
    
    /**
     * Friends with the same name ignoring case are equal, with a hashCode to match.
     */
    @Override
    public boolean equals(Object another) {
        return (another instanceof FacebookFriend && ((FacebookFriend) another).name.equalsIgnoreCase(name));
   }

    @Override
    public int hashCode() {
        return name.toLowerCase().hashCode();
    }
}
