/*
 * Describes a user an item can be shared with: display name, email and a numeric permission level.
 * A comparator orders such users for display, and getPermissionString turns the level into a label
 * from resources.
 */
package obronix.me.beta.fileManager.models;

import obronix.me.beta.R;

import android.app.Activity;

import java.util.Comparator;

public class UserToShare {

    /**
     * Integer.compare gets its arguments swapped, so higher levels come first: level 2 precedes
     * level 1. Equal levels fall back to email ignoring case, so "anna" sorts before "Bob".
     */
    public static Comparator<UserToShare> UserToShareComparator = new Comparator<UserToShare>() {

        public int compare(UserToShare s1, UserToShare s2) {
            int permission1 = s1.getPermission();
            int permission2 = s2.getPermission();
            int permDif = Integer.compare(permission2,permission1);
            if(permDif==0){
                String email1 = s1.getEmail();
                String email2 = s2.getEmail();

                return email1.compareToIgnoreCase(email2);
            }else{
                return permDif;
            }
        }
    };

    String fullname;
    String email;
    int permission;

    public UserToShare(String fullname, String email, int permission) {
        this.fullname = fullname;
        this.email = email;
        this.permission = permission;
    }

    /**
     * Returns a new instance with the same name, email and level; the String references are
     * shared.
     */
    public UserToShare clone(){
        return new UserToShare(this.fullname,this.email,this.permission);
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    /**
     * Level 1 gives the view label and level 2 the editor label; any other value, such as 0, gives
     * "-".
     */
    public String getPermissionString(Activity activity){
        if(permission==1){
            return activity.getResources().getString(R.string.file_manager_spinner_view);
        }else if(permission==2){
            return activity.getResources().getString(R.string.file_manager_spinner_editor);
        }else{
            return "-";
        }
    }
}
