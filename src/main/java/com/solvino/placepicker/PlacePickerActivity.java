/*
 * Builder collects options as extras, and start launches the picker for a result with them.
 * onCreate reads those extras, using string resources for any missing one. It takes an initial
 * place from the default location, sends search text through a DelayedRunner to search, and wires
 * the remove and pick buttons. onMapReady adds long-press picking and, when no place is set yet,
 * asks LocationHelper for the device location. Every path that sets or clears place then calls
 * showPlace, which updates the buttons and the camera. The location and geocode subscriptions
 * gather in disposables, which onDestroy disposes after cancelling the runner.
 */
package com.solvino.placepicker;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.count.dowsan.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;

/**
 * Picks a place on a map: the place is the one under the pin in the middle of the map, which a
 * search, the given default location or else the device's location puts there. The result is
 * RESULT_OK with the double extras "latitude" and "longitude"; without a place, neither is set.
 */
public class PlacePickerActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Result extra keys that callers read. The other keys are private and are set only through
     * Builder.
     */
    public static final String LATITUDE = "latitude";
    public static final String LONGITUDE = "longitude";

    private static final String DEFAULT_LATITUDE = "defaultLatitude";
    private static final String DEFAULT_LONGITUDE = "defaultLongitude";
    private static final String BUTTON_TEXT = "buttonText";
    private static final String LONG_PRESS_TEXT = "longPressText";
    private static final String PICK_BUTTON_TEXT = "pickButtonText";
    private static final String ERROR_TEXT = "errorText";
    private static final String SEARCH_HINT = "searchHint";

    /**
     * Zoom level applied each time the camera moves to the place.
     */
    private static final float ZOOM = 15f;

    /**
     * The options of the picker, handed over as extras of its intent.
     */
    public static final class Builder {
        /**
         * The with methods fill this bundle and start copies it into the intent. Any key left
         * unset falls back to a default in onCreate or showError.
         */
        private final Bundle extras = new Bundle();

        /**
         * onCreate checks only for the latitude key, and this method always writes it together
         * with the longitude.
         */
        public Builder withDefaultLocation(double latitude, double longitude) {
            extras.putDouble(DEFAULT_LATITUDE, latitude);
            extras.putDouble(DEFAULT_LONGITUDE, longitude);
            return this;
        }

        /** The text of the button that takes the pin away. */
        public Builder withButtonText(String text) {
            extras.putString(BUTTON_TEXT, text);
            return this;
        }

        public Builder withLongPressText(String text) {
            extras.putString(LONG_PRESS_TEXT, text);
            return this;
        }

        public Builder withPickButtonText(String text) {
            extras.putString(PICK_BUTTON_TEXT, text);
            return this;
        }

        /** Shown when a search finds nothing. */
        public Builder withErrorText(String text) {
            extras.putString(ERROR_TEXT, text);
            return this;
        }

        public Builder withSearchHint(String text) {
            extras.putString(SEARCH_HINT, text);
            return this;
        }
    }

    public static void start(Activity activity, int requestCode, Builder builder) {
        Intent intent = new Intent(activity, PlacePickerActivity.class).putExtras(builder.extras);
        activity.startActivityForResult(intent, requestCode);
    }

    private final CompositeDisposable disposables = new CompositeDisposable();
    private DelayedRunner searchRunner;
    private MapView mapView;
    private GoogleMap map;
    private Button removeButton;
    private Button pickButton;
    private LatLng place;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_picker);
        // Each text change hands its search to this runner with a 500 ms value, and onDestroy
        // cancels it.
        searchRunner = new DelayedRunner(500L);
        mapView = findViewById(R.id.map);
        EditText searchText = findViewById(R.id.searchText);
        TextView hint = findViewById(R.id.hint);
        removeButton = findViewById(R.id.removeButton);
        pickButton = findViewById(R.id.pickButton);

        // An intent without extras gets an empty bundle, so every lookup below falls back to its
        // default.
        Bundle extras = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
        searchText.setHint(extras.getString(SEARCH_HINT, getString(R.string.search_for_places)));
        hint.setText(extras.getString(LONG_PRESS_TEXT, getString(R.string.long_press_on_the_map)));
        removeButton.setText(extras.getString(BUTTON_TEXT, getString(R.string.delete)));
        pickButton.setText(extras.getString(PICK_BUTTON_TEXT, getString(R.string.choose_place)));
        if (extras.containsKey(DEFAULT_LATITUDE)) {
            // With a default the place is set at once, so the pick button starts enabled. The
            // camera follows only once the map is ready.
            place = new LatLng(extras.getDouble(DEFAULT_LATITUDE), extras.getDouble(DEFAULT_LONGITUDE));
        }
        // The map is still null here, so only the buttons change.
        showPlace();

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is trimmed and captured now, so the runner searches the text as it
                // stood at this change.
                final String query = s.toString().trim();
                searchRunner.run(() -> {
                    search(query);
                    // The runner takes a Kotlin function, which must return Unit.INSTANCE.
                    return Unit.INSTANCE;
                });
            }
        });
        removeButton.setOnClickListener(view -> {
            place = null;
            showPlace();
        });
        pickButton.setOnClickListener(view -> {
            Intent result = new Intent();
            if (place != null) {
                result.putExtra(LATITUDE, place.latitude);
                result.putExtra(LONGITUDE, place.longitude);
            }
            setResult(RESULT_OK, result);
            finish();
        });

        // The MapView receives the activity's onCreate before the map is requested. onMapReady
        // arrives later.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnMapLongClickListener(point -> {
            place = point;
            showPlace();
        });
        // A place set earlier, by the default or a search, moved no camera because map was null,
        // so the camera moves now.
        if (place != null) {
            showPlace();
        } else {
            // Without a default, the map starts where the device is, when that can be had.
            disposables.add(LocationHelper.instance.getLocation(this)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::moveTo, Throwable::printStackTrace));
        }
    }

    private void moveTo(Location location) {
        // A place picked before the location arrived, by long press or search, is not replaced.
        if (place == null) {
            place = new LatLng(location.getLatitude(), location.getLongitude());
            showPlace();
        }
    }

    private void search(String query) {
        // Blank text does no lookup and leaves the current place unchanged.
        if (query.isEmpty()) {
            return;
        }
        // A found address becomes the place. Both an error and an empty result, where no address
        // is found, show the error toast.
        disposables.add(RxGeocoder.geocode(this, query)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((Address address) -> {
                    place = new LatLng(address.getLatitude(), address.getLongitude());
                    showPlace();
                }, error -> showError(), this::showError));
    }

    private void showError() {
        // Read from the intent on each call. Without the extra, the built-in text is shown.
        String text = getIntent().getStringExtra(ERROR_TEXT);
        Toast.makeText(this, text != null ? text : getString(R.string.couldnt_find_that), Toast.LENGTH_SHORT).show();
    }

    private void showPlace() {
        // Without a place, the remove button disappears and picking is disabled.
        removeButton.setVisibility(place != null ? View.VISIBLE : View.GONE);
        pickButton.setEnabled(place != null);
        if (map != null && place != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(place, ZOOM));
        }
    }

    @Override
    protected void onDestroy() {
        // The runner is cancelled first, so no delayed search adds work after the disposables are
        // disposed. A disposed CompositeDisposable also disposes anything added to it later.
        searchRunner.cancel();
        disposables.dispose();
        super.onDestroy();
    }
}
