// Stands in for com.google.android.libraries.places.widget.Autocomplete of Google Places. The place
// search opens the AutocompleteActivity stand-in; a result intent carries the place (or, with
// RESULT_ERROR, the status) as the extras named below.
package com.google.android.libraries.places.widget;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;

import java.util.List;

public final class Autocomplete {
    private Autocomplete() {
    }

    public static Place getPlaceFromIntent(Intent intent) {
        return new Place(intent.getStringExtra("place_id"), intent.getStringExtra("place_name"),
                new LatLng(intent.getDoubleExtra("place_latitude", 0), intent.getDoubleExtra("place_longitude", 0)),
                intent.getStringExtra("place_address"));
    }

    public static Status getStatusFromIntent(Intent intent) {
        return new Status(intent.getIntExtra("status_code", 13), intent.getStringExtra("status_message"));
    }

    public static class IntentBuilder {
        private final AutocompleteActivityMode mode;
        private final List<Place.Field> fields;
        private TypeFilter typeFilter;
        private RectangularBounds locationBias;

        public IntentBuilder(AutocompleteActivityMode mode, List<Place.Field> fields) {
            this.mode = mode;
            this.fields = fields;
        }

        public IntentBuilder setTypeFilter(TypeFilter typeFilter) {
            this.typeFilter = typeFilter;
            return this;
        }

        public IntentBuilder setLocationBias(RectangularBounds locationBias) {
            this.locationBias = locationBias;
            return this;
        }

        public Intent build(Context context) {
            // Only the mode goes into the intent; the fields, type filter and location bias are
            // dropped here, while the Places widget applies them to its search.
            return new Intent(context, AutocompleteActivity.class).putExtra("mode", mode.name());
        }
    }
}
