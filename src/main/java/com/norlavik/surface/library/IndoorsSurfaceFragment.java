/*
 * Hosts an indoor map surface in a fragment, connects it to the Indoors positioning service, loads
 * one building (the first bundled map or the online building whose id matches the builder), and
 * lets the user pick a route start and end through dialogs, the current position, a sorted zone
 * list or a tap on the map, then draws the returned path with pin markers. The fields coordinate1
 * and coordinate2 collect the chosen start and end; index says which one the next choice fills;
 * and isRouteDialog decides whether a map tap opens the add-point popup. The surface must be built
 * in onCreate before onCreateView adds it to the layout, and the zoom, location and listener code
 * acts only after the service has called connected(). A second flow, driven by
 * isUserLocationToPath and exhibitionName, pins a named zone some time after the building loads.
 */
package com.norlavik.surface.library;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norlavik.library.EvaluationParameters;
import com.norlavik.library.Indoors;
import com.norlavik.library.IndoorsException;
import com.norlavik.library.IndoorsFactory;
import com.norlavik.library.IndoorsLocationListener;
import com.norlavik.library.callbacks.ImportedBuildingCallback;
import com.norlavik.library.callbacks.IndoorsServiceCallback;
import com.norlavik.library.callbacks.LoadingBuildingCallback;
import com.norlavik.library.callbacks.OnlineBuildingCallback;
import com.norlavik.library.callbacks.RoutingCallback;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;
import com.norlavik.surface.IndoorsSurface;
import com.norlavik.surface.Marker;
import com.pelnolia.inmaps.FragmentChangeActivity;
import com.pelnolia.inmaps.R;
import com.pelnolia.inmaps.quickaction.ActionItem;
import com.pelnolia.inmaps.quickaction.QuickAction;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The fragment's only constructor takes its two builders as arguments, so the lint check that
 * wants a no-argument constructor is suppressed.
 */
@SuppressLint("ValidFragment")
public class IndoorsSurfaceFragment extends Fragment implements
        IndoorsServiceCallback {

    private static final Logger LOGGER = LoggerFactory
            .getLogger(IndoorsSurfaceFragment.class.getSimpleName());
    /**
     * Supplies everything connected() reads: the location and user-interaction listeners, map
     * directory, username, evaluation flag, bundled-or-online choice, cloud building id and
     * localization parameters.
     */
    private final IndoorsFactory.Builder indoorsBuilder;
    /**
     * Builds the surface once in onCreate; its getSurfaceState() is the object whose routingPath
     * the route code overwrites to change the drawn path.
     */
    private final IndoorsSurfaceFactory.Builder surfaceBuilder;
    private IndoorsSurface surface;
    /**
     * Taken from surfaceBuilder right after the build; the setters below write it directly, and
     * those that change drawing follow up with surface.updatePainter().
     */
    private SurfaceState surfaceState;
    /**
     * Set true only in connected() and false in onDestroy; until then the zoom buttons, the
     * location icon and the listener calls in onStart and onStop do nothing.
     */
    private boolean connected;
    /**
     * Start (coordinate1) and end (coordinate2) of the route being chosen; both return to null
     * after a route arrives, after a routing error and when the location icon is pressed.
     */
    private Coordinate coordinate1 = null;
    private Coordinate coordinate2;
    /**
     * Holds the last route returned by the service; the same list object is also set as the
     * surface state's routingPath.
     */
    ArrayList<Coordinate> path = new ArrayList<Coordinate>();
    /**
     * 1 while the start is being chosen, 2 for the end; set by the dialog's start and end buttons
     * and read by the position chooser, the zone list and the tap popup.
     */
    int index = 1;
    /**
     * True from the moment a CustomDialog is constructed until cancel, set route or a choice in a
     * chooser clears it; only while it is true does a map tap open the popup.
     */
    private boolean isRouteDialog = false;
    /**
     * Updated by the listener registered in connected() on every position update.
     */
    private Coordinate currentLocation;
    /**
     * When true, buildingLoaded schedules the zone pin and setRoute places only the red end pin;
     * drawPinToZone and setRoute both reset it to false.
     */
    private boolean isUserLocationToPath = false;
    /**
     * Zone name that drawPinToZone matches by substring in either direction and getZoneLocation
     * matches exactly, both ignoring case.
     */
    private String exhibitionName = "";
    /**
     * Name of the zone picked as start (exhibitionName1) or end (exhibitionName2) in
     * zoneListDialog; showAlertDialogForPath copies exhibitionName into exhibitionName2.
     */
    private String exhibitionName1 = "";
    private String exhibitionName2 = "";
    /**
     * Shared by the route button and both delayed handlers; each one dismisses it first if it is
     * still showing, so only one progress dialog is open at a time.
     */
    ProgressDialog progressDialog;
    boolean isFirstRouteRequest = true;
    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment, so
     * handleMessage runs there and may touch views and dialogs.
     */
    Handler routeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The flag is cleared only when the message arrives, so a second route press within
            // the 30 s still takes the delayed branch and queues another message.
            isFirstRouteRequest = false;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Reads coordinate1 and coordinate2 as they stand when the message is delivered, not
            // as they stood when it was sent.
            drawRoute(coordinate1, coordinate2);
        };
    };

    /**
     * Receives the message sent 40 s after buildingLoaded; it closes the progress dialog and pins
     * the zone.
     */
    Handler zonePinHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Checked again at delivery because setRoute or drawPinToZone may have cleared the
            // flag during the delay.
            if (isUserLocationToPath()) {
                drawPinToZone();

            }

        };
    };

    /**
     * Only stores the builders; the surface and the service connection are set up later, in
     * onCreate.
     */
    public IndoorsSurfaceFragment(IndoorsFactory.Builder indoorsBuilder,
                                  IndoorsSurfaceFactory.Builder surfaceBuilder) {
        this.indoorsBuilder = indoorsBuilder;
        this.surfaceBuilder = surfaceBuilder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the fragment as the service callback so connected() and onError() arrive here;
        // onDestroy releases the instance with the same callback.
        indoorsBuilder.setServiceCallback(this);
        // Assumes the host activity is a FragmentChangeActivity; any other host fails this cast.
        // The activity's back button is hidden while this fragment exists.
        final Button btnBack = (Button) ((FragmentChangeActivity) getActivity())
                .findViewById(R.id.btn_back);
        btnBack.setVisibility(View.GONE);
        // This listener is the one onError() forwards service errors to.
        indoorsBuilder
                .setUserInteractionListener(new UserInteractionListenerImpl(
                        getActivity()));
        surfaceBuilder.setIndoorsBuilder(indoorsBuilder);
        // Transparent colours hide the large outline circle and the inner user-position circle. The
        // painter takes its paints when the surface is built, so this comes first.
        SurfacePainterConfiguration configuration = DefaultSurfacePainterConfiguration
                .getConfiguration();
        configuration.getLargeCircleOutlinePaintConfiguration().setColor(
                android.graphics.Color.TRANSPARENT);
        configuration.getUserPositionCircleInlinePaintConfiguration().setColor(
                android.graphics.Color.TRANSPARENT);
        surfaceBuilder.setSurfacePainterConfiguration(configuration);
        // The surface is created once per fragment instance; every later onCreateView reuses this
        // same view.
        surface = surfaceBuilder.build();
        // Must come after build(), because the state belongs to the surface just created.
        surfaceState = surfaceBuilder.getSurfaceState();

        // setLockOnUser calls surface.updatePainter(), so it can run only once the surface exists.
        this.setLockOnUser(true);

        // Taps are passed to callPopUp only while isRouteDialog is true; otherwise they are
        // ignored here.
        surface.registerOnSurfaceClickListener(new IndoorsSurface.OnSurfaceClickListener() {

            @Override
            public void onClick(Coordinate mapPoint) {
                if (isRouteDialog) {
                    callPopUp(mapPoint);
                }
            }
        });

    }

    /**
     * Asks the service for a route from start to end and handles the answer in a callback: on
     * success the path is stored and drawn and the markers are replaced, on error an alert is
     * shown. Either way coordinate1 and coordinate2 end up null, so the next route dialog starts
     * empty.
     */
    private void drawRoute(Coordinate start, Coordinate end) {
        Indoors indoor = getIndoors();
        indoor.getRouteAToB(start, end,
                new RoutingCallback() {

                    @Override
                    public void onError(IndoorsException exception) {
                        Log.d("PathError", "" + exception);
                        // Clearing both ends means a failed route leaves no stale start or end for
                        // the next attempt.
                        IndoorsSurfaceFragment.this.coordinate1 = null;
                        IndoorsSurfaceFragment.this.coordinate2 = null;
                        showAlertDialog(getString(R.string.app_name),
                                getString(R.string.route_not_found));
                    }

                    // The markers below read the fragment's coordinate1 and coordinate2 fields,
                    // not drawRoute's start and end.
                    @Override
                    public void setRoute(ArrayList<Coordinate> route) {
                        // Assigning the new list to routingPath and invalidating the surface is
                        // what makes the path appear.
                        IndoorsSurfaceFragment.this.path = route;
                        IndoorsSurfaceFragment.this.surfaceBuilder
                                .getSurfaceState().routingPath = path;
                        IndoorsSurfaceFragment.this.surface.invalidate();
                        // Routing from the user's position gets one red end pin; otherwise a blue
                        // start pin and a red end pin replace any earlier markers.
                        if (isUserLocationToPath) {
                            final Marker marker1 = new Marker();
                            marker1.setCoordinate(coordinate2);
                            marker1.setIconId(R.drawable.ic_red_pin);
                            marker1.setStartPoint(true);
                            ArrayList<Marker> markers = new ArrayList<Marker>();
                            markers.add(marker1);
                            surface.setMarkerList(markers);
                        } else {
                            final Marker marker = new Marker();
                            marker.setCoordinate(IndoorsSurfaceFragment.this.coordinate1);
                            marker.setIconId(R.drawable.ic_pin_blue);
                            marker.setStartPoint(true);

                            final Marker marker1 = new Marker();
                            marker1.setCoordinate(coordinate2);
                            marker1.setIconId(R.drawable.ic_red_pin);
                            marker1.setStartPoint(false);
                            ArrayList<Marker> markers = new ArrayList<Marker>();
                            markers.add(marker1);
                            markers.add(marker);
                            surface.setMarkerList(markers);
                        }
                        // Cleared only after the markers have been built, because the markers read
                        // these fields.
                        IndoorsSurfaceFragment.this.coordinate1 = null;
                        coordinate2 = null;
                        isUserLocationToPath = false;

                    }

                });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-registers the two builder listeners after a restart; the first registration happens
        // in connected(), which is why nothing is done while unconnected.
        if (connected) {
            IndoorsFactory.getInstance().registerLocationListener(
                    indoorsBuilder.getLocationListener());
            IndoorsFactory.getInstance().registerLocationListener(
                    indoorsBuilder.getUserInteractionListener());
        }

    }

    /**
     * NewApi is suppressed for the view calls in this method.
     */
    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's own layout params are not resolved
        // against a container.
        View mainView = inflater.inflate(R.layout.fragment_indoor_map, null);
        final RelativeLayout relativeLayout = (RelativeLayout) mainView
                .findViewById(R.id.relative_map_parent);

        ViewGroup.LayoutParams layoutParams1 = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The surface fills the parent RelativeLayout; the zoom controls and the location icon are
        // added after it and so sit on top.
        surface.setLayoutParams(layoutParams1);
        // addView throws if the surface still has a parent; onDestroyView removes it, which lets a
        // recreated view add it again.
        relativeLayout.addView(surface);

        // ------------adding zoom in zoom out----------------------------------
        final View view = inflater.inflate(R.layout.zoom_layout, null);
        final Button zoomIn = (Button) view.findViewById(R.id.btn_zoomin);
        final Button zoomOut = (Button) view.findViewById(R.id.btn_zoomout);
        // Each zoom button re-enables the other before zooming; neither button does anything until
        // the service has connected.
        zoomIn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (connected) {
                    zoomOut.setEnabled(true);
                    zoomIn();
                }
            }
        });
        zoomOut.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (connected) {
                    zoomIn.setEnabled(true);
                    zoomOut();
                }
            }
        });

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Margins are raw pixels: 10 from the left and 10 from the top.
        layoutParams.setMargins(10, 10, 0, 0);
        view.setLayoutParams(layoutParams);
        relativeLayout.addView(view);

        // ------------ Location icon for dialog box ---------------------------
        ImageView imageViewLocation = new ImageView(getActivity());
        imageViewLocation
                .setBackgroundResource(R.drawable.selector_location);
        // Resets any route in progress (both ends, markers and drawn path), then opens an empty
        // route dialog.
        imageViewLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (connected) {
                    coordinate1 = null;
                    coordinate2 = null;
                    surface.setMarkerList(new ArrayList<Marker>());
                    surfaceBuilder.getSurfaceState().routingPath = new ArrayList<Coordinate>();
                    surface.invalidate();
                    CustomDialog customDialog = new CustomDialog(getActivity(), null, null);
                    customDialog.show();
                }
            }
        });
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Raw pixel margins of 10 at the top and right, with the icon aligned to the parent's
        // right edge.
        imageParams.setMargins(0, 10, 10, 0);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageViewLocation.setLayoutParams(imageParams);
        relativeLayout.addView(imageViewLocation);

        return mainView;
    }

    // ------------------------custom dialog box for choosing route start and end
    class CustomDialog extends Dialog implements android.view.View.OnClickListener {
        /**
         * The two text boxes show the chosen ends; the start and end buttons open the position
         * chooser.
         */
        Button mBtnCancel, mBtnGetRoute, mBtnEndLocation, mBtnStartLocation;

        EditText mEditTextEndLocation, mEditTextStartLocation;
        /**
         * These copies shadow the fragment's fields of the same names; inside the dialog, set
         * route reads these copies, not the fragment's.
         */
        Coordinate coordinate1;
        Coordinate coordinate2;

        public Coordinate getCoordinate1() {
            return coordinate1;
        }

        public void setCoordinate1(Coordinate coordinate1) {
            this.coordinate1 = coordinate1;
        }

        public Coordinate getCoordinate2() {
            return coordinate2;
        }

        public void setCoordinate2(Coordinate coordinate2) {
            this.coordinate2 = coordinate2;
        }

        /**
         * Fills each text box with x, y and z joined by slashes for the non-null coordinate passed
         * in; a null coordinate leaves its box as the layout defines it.
         */
        public CustomDialog(Context context, Coordinate coordinate1, Coordinate coordinate2) {
            super(context);
            setTitle(R.string.route_dialog_title);
            setContentView(R.layout.dialog_route_location);
            this.coordinate1 = coordinate1;
            this.coordinate2 = coordinate2;
            mEditTextEndLocation = (EditText) findViewById(R.id.edit_end_location);
            mEditTextStartLocation = (EditText) findViewById(R.id.edit_start_location);
            mBtnCancel = (Button) findViewById(R.id.btn_cancel);
            mBtnGetRoute = (Button) findViewById(R.id.btn_set_route);
            mBtnEndLocation = (Button) findViewById(R.id.btn_end_location);
            mBtnStartLocation = (Button) findViewById(R.id.btn_start_location);

            mBtnCancel.setOnClickListener(this);
            mBtnEndLocation.setOnClickListener(this);
            mBtnGetRoute.setOnClickListener(this);
            mBtnStartLocation.setOnClickListener(this);
            // Set on construction, not on show, so building a dialog alone is enough to make map
            // taps open the popup.
            isRouteDialog = true;
            if (coordinate1 != null) {
                mEditTextStartLocation
                        .setText(coordinate1.x + "/" + coordinate1.y + "/" + coordinate1.z);
            }
            if (coordinate2 != null) {
                mEditTextEndLocation
                        .setText(coordinate2.x + "/" + coordinate2.y + "/" + coordinate2.z);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_start_location:
                    // The chooser opened here builds a new CustomDialog with the updated ends, so
                    // this one is dismissed instead of being reused.
                    index = 1;
                    showPositonAlertDialog();
                    dismiss();
                    break;
                case R.id.btn_end_location:
                    index = 2;
                    showPositonAlertDialog();
                    dismiss();
                    break;
                case R.id.btn_cancel:
                    // Cancel is the only button that ends tap-to-pick without choosing anything.
                    isRouteDialog = false;
                    dismiss();
                    break;
                case R.id.btn_set_route:
                    // Both ends must be set; otherwise a position-not-found alert is shown and no
                    // route is requested.
                    if (coordinate1 != null && coordinate2 != null) {
                        // Only the first route request is delayed. It shows a progress dialog and
                        // hands the drawing to routeHandler after 30000 ms (30 s). routeHandler clears
                        // isFirstRouteRequest, so every later request calls drawRoute at once.
                        if (isFirstRouteRequest) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            progressDialog = ProgressDialog.show(getActivity(), "",
                                    "Attendere...");

                            routeHandler.sendEmptyMessageDelayed(0, 30000);
                        } else
                            drawRoute(coordinate1, coordinate2);
                        isRouteDialog = false;
                    } else {
                        showAlertDialog(getResources().getString(R.string.app_name),
                                getString(R.string.position_not_found));
                    }
                    // Runs for both outcomes and then falls into the default case, which only
                    // breaks.
                    dismiss();
                default:
                    break;
            }
        }
    }

    public void setAutoSelectFloor(boolean autoSelect) {
        // Stored without a painter refresh.
        surfaceState.autoSelect = autoSelect;
    }

    public void setLockOnUser(boolean lock) {
        // The painter is refreshed right away so the lock takes effect on the next draw.
        surfaceState.lockOnUserPosition = lock;
        surface.updatePainter();
    }

    public void setOverviewMode(boolean mode) {
        // Order matters: the overview flag changes the zoom limits, and the map position is
        // adjusted against those new limits before the refresh.
        surfaceState.setMapOverView(mode);
        surfaceState.determineZoomCaps();
        surfaceState.adjustMapPosition();

        surface.updatePainter();
    }

    public void setMaximumZoomFactor(float max) {
        // The zoom limits are stored without refreshing the painter, unlike the lock and overview
        // setters.
        surfaceState.mapZoomFactorMaximum = max;
    }

    public void setMinimumZoomFactor(float min) {
        surfaceState.mapZoomFactorMinimum = min;
    }

    public void setShowAllZones(boolean showAll) {
        surfaceState.paintAllZones = showAll;
        surface.updatePainter();
    }

    public void setFloor(int floorId) {
        // Auto-select is switched off first; the argument is passed to getFloorByLevel, so it is
        // treated as a level.
        surfaceState.autoSelect = false;
        surfaceState.setFloor(surfaceState.building.getFloorByLevel(floorId));
    }

    /**
     * These read straight from surfaceState and return what it holds at call time, including the
     * zone list object itself.
     */
    public List<Floor> getFloors() {
        return surfaceState.building.getFloors();
    }

    public Floor getCurrentFloor() {
        return surfaceState.currentFloor;
    }

    public Building getBuilding() {
        return surfaceState.building;
    }

    public List<Zone> getZones() {
        return surfaceState.zones;
    }

    public Zone getCurrentZone() {
        return surfaceState.selectedZone;
    }

    public void zoomIn() {
        surface.zoomIn();
    }

    public void zoomOut() {
        surface.zoomOut();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (connected) {
            IndoorsFactory.getInstance().removeLocationListener(
                    indoorsBuilder.getLocationListener());
            IndoorsFactory.getInstance().removeLocationListener(
                    indoorsBuilder.getUserInteractionListener());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The surface is built once in onCreate and added to each new layout in onCreateView, so
        // here it only leaves the old layout; it is destroyed with the fragment.
        ((ViewGroup) surface.getParent()).removeView(surface);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The delayed route and pin messages would run on the detached fragment, and the surface
        // built in onCreate goes with it.
        zonePinHandler.removeCallbacksAndMessages(null);
        routeHandler.removeCallbacksAndMessages(null);
        // connected is cleared so the zoom, location and listener code stops acting, and the
        // service instance is released with this fragment's callback.
        surface.destroySurface();
        connected = false;
        IndoorsFactory.releaseInstance(indoorsBuilder.getServiceCallback());
    }

    /**
     * Logs the error and passes it to the builder's user-interaction listener.
     */
    @Override
    public void onError(IndoorsException exception) {
        LOGGER.error("an indoors error occured", exception);
        indoorsBuilder.getUserInteractionListener().onError(exception);
    }

    @Override
    public void connected() {

        connected = true;
        final Indoors indoors = IndoorsFactory.getInstance();
        indoors.registerLocationListener(indoorsBuilder.getLocationListener());
        indoors.registerLocationListener(indoorsBuilder.getUserInteractionListener());

        // Keeps currentLocation up to date and starts the zone-pin delay when the building loads;
        // the other events are ignored.
        indoors.registerLocationListener(new IndoorsLocationListener() {

            @Override
            public void positionUpdated(Coordinate coordinate, int accuracy) {
                Log.d("curent", coordinate.x + " " + coordinate.y);
                currentLocation = coordinate;

            }

            @Override
            public void orientationUpdated(float orientationInDegree) {

            }

            @Override
            public void onError(IndoorsException indoorsException) {
                Log.d("Error", "" + indoorsException);
            }

            @Override
            public void loadingBuilding(int percentageLoaded) {

            }

            @Override
            public void leftBuilding(Building building) {

            }

            @Override
            public void changedFloor(int floorId, String floorName) {

            }

            @Override
            public void buildingLoaded(Building building) {
                // Shows a progress dialog once the building loads, and zonePinHandler pins the zone 40 s
                // later.
                if (isUserLocationToPath()) {
                    progressDialog = ProgressDialog.show(getActivity(), "",
                            "Attendere...");
                    zonePinHandler.sendEmptyMessageDelayed(0, 40000);

                }
            }

        });
        // A second UserInteractionListenerImpl, separate from the one held by the builder, is
        // registered here.
        indoors.registerLocationListener(new UserInteractionListenerImpl(
                getActivity()));

        // The map directory is taken relative to the root of external storage.
        if (indoorsBuilder.getMapDirectory() != null) {

            indoors.addMapDirectory(new File(Environment
                    .getExternalStorageDirectory(), indoorsBuilder
                    .getMapDirectory()));
        }


        if (indoorsBuilder.getUsername() != null) {

            indoors.setUsername(indoorsBuilder.getUsername());


        }

        if (indoorsBuilder.isEvaluationMode()) {

            // Evaluation mode starts with a default EvaluationParameters object.
            indoors.enableEvaluationMode(new EvaluationParameters());

        }

        if (indoorsBuilder.isMapWithApp()) {

            // Only the first imported building is ever localized; any others in the list are
            // ignored.
            indoors.getImportedBuildings(new ImportedBuildingCallback() {

                @Override
                public void setImportedBuildings(ArrayList<Building> buildings) {

                    // check if any imported building was found
                    if (buildings.size() > 0) {

                        // now ask the indoors service to localize this
                        // imported building
                        IndoorsFactory.getInstance().setLocatedBuilding(
                                buildings.get(0),
                                indoorsBuilder.getLocalizationParameters());
                    } else {
                        LOGGER.error("no map found in assets folder");
                    }

                }
            });

        } else {

            // Walks the online buildings for the one whose id equals the builder's cloud id, loads
            // it and then localizes it.
            indoors.getOnlineBuildings(new OnlineBuildingCallback() {

                @Override
                public void setOnlineBuildings(ArrayList<Building> buildings) {
                    try {
                        for (Building building : buildings) {
                            if (building.getId() == indoorsBuilder
                                    .getCloudBuildingId().longValue()) {
                                IndoorsFactory.getInstance().getBuilding(
                                        building,
                                        new LoadingBuildingCallback() {

                                            @Override
                                            public void onError(
                                                    IndoorsException exception) {
                                                indoorsBuilder
                                                        .getUserInteractionListener()
                                                        .onError(exception);

                                            }

                                            @Override
                                            public void loadingBuilding(
                                                    int loadedPercentage) {

                                            }

                                            @Override
                                            public void buildingLoaded(
                                                    Building building) {
                                                IndoorsFactory
                                                        .getInstance()
                                                        .setLocatedBuilding(
                                                                building,
                                                                indoorsBuilder
                                                                        .getLocalizationParameters());

                                            }
                                        });
                                // Stops after the first match so that the not-found alert below is
                                // skipped.
                                return;
                            }
                        }
                        // Reached only when no building matched, including when the list is empty.
                        showAlertDialog(
                                getResources().getString(R.string.app_name),
                                "no building with id "
                                        + indoorsBuilder.getCloudBuildingId()
                                        + " found on server");

                    } catch (Exception e) {
                        // Any exception in this callback is printed and otherwise dropped.
                        e.printStackTrace();
                    }

                }
            });

        }

    }

    /**
     * Pins the zone whose name matches exhibitionName and scrolls to it. A zone matches if either
     * name contains the other, ignoring case: with exhibitionName "Hall B", a zone named "hall"
     * matches. The loop keeps going after a match, so a later matching zone replaces an earlier
     * one.
     */
    private void drawPinToZone() {
        // Cleared first so a later delivery of the pin message or a route does not repeat the
        // zone-pin flow.
        isUserLocationToPath = false;
        List<Zone> zoneList = getZones();
        if (zoneList.size() != 0) {
            Coordinate co = null;
            Zone zone = null;

            for (Zone zone1 : zoneList) {
                if (zone1.getName().toLowerCase()
                        .contains(exhibitionName.toLowerCase())
                        || exhibitionName
                        .toLowerCase()
                        .contains(zone1.getName().toLowerCase())) {
                    zone = zone1;
                    ArrayList<Coordinate> coordinateList = zone1
                            .getZonePoints();
                    if ((coordinateList != null) && (coordinateList.size() > 0)) {
                        for (Coordinate coordinate : coordinateList) {
                            // Keeps the first non-null point of the matching zone as the pin
                            // position.
                            co = coordinate;
                            if (co != null) {
                                break;
                            }
                        }
                    }
                }
            }

            if (co != null) {
                final Marker marker1 = new Marker();
                marker1.setCoordinate(co);
                marker1.setIconId(R.drawable.ic_red_pin);
                // Two setZone overloads: the first takes a boolean, the second the zone itself.
                marker1.setZone(true);
                marker1.setZone(zone);
                ArrayList<Marker> markers = new ArrayList<Marker>();
                markers.add(marker1);
                surface.setMarkerList(markers);
                surface.scrollToZone(zone);
                Log.d("zone", "name " + zone.getName() + " "
                        + exhibitionName);
                surface.invalidate();
            } else {
                showAlertDialog(getString(R.string.app_name),
                        getString(R.string.zone_not_found));
            }

        } else {
            showAlertDialog(getString(R.string.app_name),
                    getString(R.string.zone_not_found));
        }

    }

    /**
     * Routes from the user's current position in surfaceState to the zone named exactly
     * exhibitionName; if either is missing, the alert's OK opens the route dialog with whatever
     * was found.
     */
    private void drawPathFromCurrentLocationToDes() {
        coordinate1 = surfaceState.userCurrentLocation;
        coordinate2 = getZoneLocation();
        if ((coordinate1 != null) && (coordinate2 != null)) {
            drawRoute(coordinate1, coordinate2);
        } else {
            showAlertDialogForPath(
                    getResources().getString(R.string.app_name),
                    getString(R.string.current_position_not_found));
        }
    }

    public Indoors getIndoors() {
        // Always returns the shared service instance from IndoorsFactory.
        return IndoorsFactory.getInstance();
    }

    public IndoorsSurface getIndoorsSurface() {
        return surface;
    }

    public SurfaceState getSurfaceState() {
        return surfaceState;
    }

    public void routeDialog() {

    }

    /**
     * Returns the first point of the first zone whose name equals exhibitionName ignoring case and
     * whose first point is non-null; returns null if no zone qualifies or the list is null.
     */
    private Coordinate getZoneLocation() {
        Coordinate co = null;
        List<Zone> zoneList = getZones();
        if (zoneList != null) {
            Log.d("zone", "" + zoneList.size());
            for (Zone zone : zoneList) {
                Log.d("zone", "name " + zone.getName() + " "
                        + exhibitionName);

                if (zone.getName().equalsIgnoreCase(exhibitionName)) {
                    ArrayList<Coordinate> coordinateList = zone
                            .getZonePoints();
                    if ((coordinateList != null) && (coordinateList.size() > 0)) {
                        co = coordinateList.get(0);
                        if (co != null) {
                            return co;
                        }
                    }
                }
            }
            return co;
        }
        return co;
    }

    /**
     * Shows a one-button alert; OK only closes it.
     */
    public void showAlertDialog(String title, String message) {

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                            }
                        }).create().show();
    }

    /**
     * Offers three choices for the end chosen by index. Choice 0 takes the current position and
     * reopens the route dialog, and choice 2 opens the zone list. Choice 1 matches neither branch,
     * so isRouteDialog stays true and the next tap on the map opens the add-point popup.
     */
    public void showPositonAlertDialog() {
        final CharSequence[] charSequence = {
                getString(R.string.use_current_position),
                getString(R.string.position_from_nap),
                getString(R.string.Select_exhibition)};
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.where_you_want_to_go)
                .setItems(charSequence,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (which == 0) {
                                    isRouteDialog = false;
                                    if (index == 1) {
                                        // The route dialog is reopened even when no position is
                                        // known, and the toast then says so.
                                        coordinate1 = surfaceState
                                                .getUserCurrentLocation();

                                        CustomDialog customDialog = new CustomDialog(getActivity(), coordinate1, coordinate2);
                                        customDialog.setCoordinate1(coordinate1);
                                        customDialog.show();
                                        if (coordinate1 == null) {
                                            Toast.makeText(getActivity(), "Current Position Not Found", Toast.LENGTH_LONG).show();
                                        }

                                    } else {
                                        coordinate2 = surfaceState
                                                .getUserCurrentLocation();
                                        CustomDialog customDialog = new CustomDialog(getActivity(), coordinate1, coordinate2);
                                        customDialog.setCoordinate1(coordinate1);
                                        customDialog.setCoordinate2(coordinate2);
                                        customDialog.show();
                                        if (coordinate2 == null) {
                                            Toast.makeText(getActivity(), "Current Position Not Found", Toast.LENGTH_LONG).show();
                                        }

                                    }
                                } else if (which == 2) {
                                    zoneListDialog();
                                }
                            }

                        }).create().show();

    }

    /**
     * Shows a one-item popup at the last touch point on the surface; picking action 1 turns the
     * tapped map point into a route end and reopens the route dialog.
     */
    private void callPopUp(final Coordinate coordinate) {
        ActionItem actionItem = new ActionItem(1, getString(R.string.touch_to_add_this_point));
        final QuickAction quickAction = new QuickAction(getActivity(), 1);
        quickAction.addActionItem(actionItem);
        quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                // Requires isRouteDialog again, because it may have been cleared while the popup
                // was open; picking the item clears it.
                if ((actionId == 1) && isRouteDialog) {
                    isRouteDialog = false;
                    // With index 1, a tap fills the start if it is empty and the end otherwise;
                    // for example, after the start has been set from the current position, the
                    // next tap becomes the end.
                    if (index == 1) {
                        if (coordinate1 == null) {
                            coordinate1 = coordinate;
                        } else {
                            coordinate2 = coordinate;
                        }

                        CustomDialog customDialog = new CustomDialog(getActivity(), coordinate1, coordinate2);

                        customDialog.setCoordinate1(coordinate1);
                        customDialog.show();
                    } else {
                        coordinate2 = coordinate;
                        CustomDialog customDialog = new CustomDialog(getActivity(), coordinate1, coordinate2);
                        customDialog.setCoordinate1(coordinate1);
                        customDialog.setCoordinate2(coordinate2);
                        customDialog.show();
                    }
                }

            }
        });

        // currentTouchX and currentTouchY are read from the surface, which places the popup where
        // the user touched.
        quickAction.show(surface, surface.currentTouchX,
                surface.currentTouchY);
    }

    public Coordinate getCoordinate1() {
        return coordinate1;
    }

    public void setCoordinate1(Coordinate coordinate1) {
        this.coordinate1 = coordinate1;
    }

    public Coordinate getCoordinate2() {
        return coordinate2;
    }

    public void setCoordinate2(Coordinate coordinate2) {
        this.coordinate2 = coordinate2;
    }

    /**
     * Read by buildingLoaded, so the zone pin is scheduled only if this is set before the building
     * finishes loading.
     */
    public void setUserLocationToPath(boolean isUserLocationToPath) {
        this.isUserLocationToPath = isUserLocationToPath;
    }

    public boolean isUserLocationToPath() {
        return isUserLocationToPath;
    }

    public void setExhibitionName(String exhibitionName) {
        this.exhibitionName = exhibitionName;
    }

    public String getExhibitionName() {
        return exhibitionName;
    }

    /**
     * Holds the list shown by zoneListDialog, so a click index can be mapped back to its zone.
     */
    List<Zone> zoneList = new ArrayList<Zone>();

    private void zoneListDialog() {
        // getZones() returns surfaceState's own list, so the sort below reorders the state's zones
        // in place.
        zoneList = getZones();
        if ((zoneList != null) && (zoneList.size() != 0)) {
            CharSequence[] charSequence = new CharSequence[zoneList.size()];
            Log.d("zone", "" + zoneList.size());
            int i = 0;
            // Sorted by name ignoring case before the labels are built, so label positions and
            // list positions stay the same.
            Collections.sort(zoneList, new Comparator<Zone>() {

                @Override
                public int compare(Zone first, Zone second) {
                    return first.getName().compareToIgnoreCase(second.getName());
                }
            });
            for (Zone zone : zoneList) {
                charSequence[i] = zone.getName();
                Log.d("zone", "" + zone.getName());
                i++;
            }
            new AlertDialog.Builder(getActivity()).setItems(charSequence,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is a position in the sorted list, matching the label that was
                            // clicked.
                            Zone zone = zoneList.get(which);
                            isRouteDialog = false;
                            if (index == 1) {
                                // The zone's first point becomes the chosen end, and the route
                                // dialog reopens with both ends.
                                coordinate1 = zone.getZonePoints().get(0);
                                exhibitionName1 = zone.getName();
                                showSearchLocationDialog();
                                if (coordinate1 == null) {
                                    Toast.makeText(getActivity(), "Current Position Not Found", Toast.LENGTH_LONG).show();
                                }

                            } else {
                                coordinate2 = zone.getZonePoints().get(0);
                                exhibitionName2 = zone.getName();
                                showSearchLocationDialog();
                                if (coordinate2 == null) {
                                    Toast.makeText(getActivity(), "Current Position Not Found", Toast.LENGTH_LONG).show();
                                }

                            }
                        }
                    }).create().show();
        } else {
            showAlertDialog(getString(R.string.app_name),
                    getString(R.string.no_exhibition_found));
        }
    }

    /**
     * Like showAlertDialog, but OK also copies exhibitionName into exhibitionName2 and reopens the
     * route dialog with the current ends.
     */
    public void showAlertDialogForPath(String title, String message) {

        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                dialog.dismiss();
                                exhibitionName2 = exhibitionName;
                                CustomDialog customDialog = new CustomDialog(
                                        IndoorsSurfaceFragment.this.getActivity(), coordinate1, coordinate2);
                                customDialog.show();
                            }
                        }).create().show();
    }

    /**
     * Reopens the route dialog with the fragment's current start and end filled in.
     */
    private void showSearchLocationDialog() {
        CustomDialog customDialog = new CustomDialog(getActivity(), coordinate1, coordinate2);
        customDialog.setCoordinate1(coordinate1);
        customDialog.setCoordinate2(coordinate2);
        customDialog.show();
    }
}
