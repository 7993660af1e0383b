/*
 * Carries a permission-check outcome: a granted flag and the list of denied permission names, set
 * by the constructor and readable through the getters or the public fields.
 */
package jalteno.gun0912.tedpermission.busevent;

import androidx.annotation.Keep;

import java.util.ArrayList;

@Keep
public class TattooTedPermissionEvent {


	public boolean permission;
    public ArrayList<String> deniedPermissions;


	public TattooTedPermissionEvent(boolean permission , ArrayList<String> deniedPermissions) {
		this.permission = permission;
        this.deniedPermissions = deniedPermissions;

    }


    public ArrayList<String> getDeniedPermissions(){
        return deniedPermissions;
    }


    public boolean hasPermission(){
        return permission;
    }

}
