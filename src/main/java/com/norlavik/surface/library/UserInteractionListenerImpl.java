package com.norlavik.surface.library;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.norlavik.library.ErrorCode;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsLocationAdapter;
import com.norlavik.library.model.Building;
import com.norlavik.shared.Coordinate;

//shows how to react to callbacks from the locator on user's behalf (i.e. building loading dialog needs to be closed)
public class UserInteractionListenerImpl extends IndoorsLocationAdapter {

	private Context context;
	private ProgressDialog buildingLoadingDialog ;
	
	public UserInteractionListenerImpl(Context context) {
		this.context = context;
	}
	
	@Override
	public void loadingBuilding(int progress) {
		// A dialog still showing is kept for the further progress calls, so buildingLoaded dismisses
		// it. The progress value is not shown.
		if (buildingLoadingDialog != null && buildingLoadingDialog.isShowing()) return;
		buildingLoadingDialog = new ProgressDialog(context);
		buildingLoadingDialog.setMessage("Loading building ...");
		buildingLoadingDialog.setCancelable(false);
		try{
			buildingLoadingDialog.show();	
		}catch (Exception e) {
			// dialog could not be shown; loading continues without it
		}
	}
	
	@Override
	public void buildingLoaded(Building building) {
		if(buildingLoadingDialog != null && buildingLoadingDialog.isShowing()){
			try{
				buildingLoadingDialog.dismiss();
			}catch(IllegalArgumentException iae){
				// dialog is no longer attached to a window
			}
		}
	}
	
	@Override
	public void positionUpdated(Coordinate userPosition, int accuracy) {
		// Integer.MAX_VALUE in either coordinate marks an unusable fix. Each such update shows
		// another toast.
		if(userPosition.x == Integer.MAX_VALUE || userPosition.y == Integer.MAX_VALUE){
			Toast.makeText(context, "Weak signal! We can't reliably locate you at the moment.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void changedFloor(int floorLevel, String floorName) {
		// Integer.MAX_VALUE marks a floor that could not be determined.
		if(floorLevel == Integer.MAX_VALUE){
			Toast.makeText(context, "Weak signal! We can't reliably locate you at the moment.", Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	public void onError(IndoorsException indoorsException) {
		// A missing error code is treated like any error other than the calibration wait, so the
		// dialog is closed and the toast is shown.
		if(indoorsException.getErrorCode() == null || indoorsException.getErrorCode() != ErrorCode.LOCATING_DEVICE_NOT_CALIBRATED){
			//close only if showing
			if(buildingLoadingDialog != null && buildingLoadingDialog.isShowing()){
				buildingLoadingDialog.dismiss();
			}
			//no toast while the device is waiting for calibration
			Toast.makeText(context, "An unknown error occured! Please check the log for more information.", Toast.LENGTH_LONG).show();
		}
	}
}
