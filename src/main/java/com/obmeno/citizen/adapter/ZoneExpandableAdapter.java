/*
 * Fills the shared filter adapter's hooks for Zone parents and Ward children, reading and writing
 * each object's own filtered flag. It also exposes typed lookups for the caller.
 */
package com.obmeno.citizen.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.sanand.R;

import java.util.List;
import java.util.Map;

/**
 * Zone filter: zones with their wards, under an "All zones" row.
 */
public class ZoneExpandableAdapter extends FilterExpandableAdapter<Zone, Ward> {

    public ZoneExpandableAdapter(Activity activity, List<Zone> zones, Map<String, List<Ward>> wards) {
        super(activity, zones, wards, R.string.all_zones);
    }

    /**
     * groupPosition counts the "All zones" row, so 1 is the first zone and 0 maps to none.
     */
    public Zone getZone(int groupPosition) {
        return parentAt(groupPosition);
    }

    public Ward getWard(int groupPosition, int childPosition) {
        return childAt(groupPosition, childPosition);
    }

    @Override
    String nameOf(Object item) {
        // Anything that is not a Zone is cast to Ward, the only other type this adapter passes in.
        return item instanceof Zone ? ((Zone) item).getName() : ((Ward) item).getName();
    }

    @Override
    boolean isFiltered(Object item) {
        return item instanceof Zone ? ((Zone) item).isFiltered() : ((Ward) item).isFiltered();
    }

    @Override
    void setFiltered(Object item, boolean filtered) {
        if (item instanceof Zone) {
            ((Zone) item).setFiltered(filtered);
        } else {
            ((Ward) item).setFiltered(filtered);
        }
    }

    @Override
    void bindIcon(ImageView icon, Zone zone) {
        // Set on every bind, because the row may be a recycled one.
        icon.setVisibility(View.GONE);
    }
}
