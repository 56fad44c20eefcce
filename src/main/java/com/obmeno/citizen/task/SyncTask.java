/*
 * Downloads the reference data named in requestTypes and replaces the matching local tables, or
 * the nodal officer preference, with what came back. runTask calls updateLocalData and hands the
 * result to saveUpdates only on success. saveUpdates works section by section: a section runs when
 * the response carries that list and requestTypes contains the request-type string resource for
 * it. Each table section deletes all existing rows of its parent and child tables before inserting
 * the new ones. The constructor passes a null listener, so setRequestTypes and setListener are
 * meant to be called before execute.
 */
package com.obmeno.citizen.task;

import android.content.Context;

import com.obmeno.citizen.UMApp;
import com.obmeno.citizen.api.ApiException;
import com.obmeno.citizen.api.CitizenApi;
import com.obmeno.citizen.model.LocalUpdateResponse;
import com.obmeno.citizen.model.Category;
import com.obmeno.citizen.model.Checklist;
import com.obmeno.citizen.model.Department;
import com.obmeno.citizen.model.IssueChannel;
import com.obmeno.citizen.model.IssueStatus;
import com.obmeno.citizen.model.RWAOffice;
import com.obmeno.citizen.model.SubCategory;
import com.obmeno.citizen.model.SubCategoryChannel;
import com.obmeno.citizen.model.SubDepartment;
import com.obmeno.citizen.model.SwachhQuestions;
import com.obmeno.citizen.model.Ward;
import com.obmeno.citizen.model.Zone;
import com.obmeno.sanand.R;
import com.google.gson.Gson;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SyncTask extends TaskCallbacks {

    /**
     * Set through setRequestTypes before execute. runTask hands the list to updateLocalData, and
     * saveUpdates tests it with contains for each section whose list is present.
     */
    private ArrayList<String>  requestTypes;
    private LocalUpdateResponse result;

    @Override
    protected Object doInBackground(Object[] params) {
        return runTask((String[])params);
    }

    protected Boolean runTask(String... urls) {

        try {
            result = new CitizenApi().updateLocalData(requestTypes);

            // Local data is touched only for a successful response. A null response throws on
            // isSuccess and ends in the generic catch with false.
            if(result.isSuccess()) {
                saveUpdates(result);
            }

            return result != null && result.isSuccess();
        } catch (ApiException ex) {
            ex.printStackTrace();
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private void saveUpdates(LocalUpdateResponse response) throws SQLException {

        try {
            // Categories section: clears categories, subcategories and their channel links, then
            // rebuilds all three from the nested response lists.
            if(response.getCategories() != null && requestTypes.contains(context.getString(R.string.category_update_request_type))) {

                UMApp.getInstance().getDbHelper().deleteAll(Category.class);
                UMApp.getInstance().getDbHelper().deleteAll(SubCategory.class);
                UMApp.getInstance().getDbHelper().deleteAll(SubCategoryChannel.class);

                UMApp.getInstance().getDbHelper().insertAll(Category.class, response.getCategories());

                // Subcategories come from each category's own list. A category whose list is null
                // adds none.
                for (int i = 0; i < response.getCategories().size(); i++) {
                    List<SubCategory> subcategories = response.getCategories().get(i).getSubcategories();
                    if(subcategories != null) {
                        UMApp.getInstance().getDbHelper().insertAll(SubCategory.class, subcategories);

                        for (int j = 0; j < subcategories.size(); j++) {
                            SubCategory sub = subcategories.get(j);

                            if(sub != null) {
                                if(sub.getChannelIds() != null) {

                                    // Channel ids are a comma-separated string. For example, 4,9
                                    // gives two SubCategoryChannel rows with ids 4 and 9. The
                                    // pieces are not trimmed, so 4, 9 stores the second id with a
                                    // leading space.
                                    List<String> list = new ArrayList<>(Arrays.asList(sub.getChannelIds().split(",")));

                                    for (int k = 0; k < list.size(); k++) {

                                        SubCategoryChannel channel = new SubCategoryChannel();
                                        channel.setSubCategory(sub);
                                        channel.setChannelId(list.get(k));

                                        // One link row is inserted at a time, each pointing to the
                                        // subcategory object inserted just above.
                                        UMApp.getInstance().getDbHelper().insert(SubCategoryChannel.class, channel);
                                    }
                                }
                            }
                        }


                    }
                }

            }

            // Zones section: replaces the zone and ward tables. Wards are read from each zone's
            // own list.
            if(response.getZones() != null && requestTypes.contains(context.getString(R.string.zone_update_request_type))) {

                UMApp.getInstance().getDbHelper().deleteAll(Zone.class);
                UMApp.getInstance().getDbHelper().deleteAll(Ward.class);

                UMApp.getInstance().getDbHelper().insertAll(Zone.class, response.getZones());


                for (int i = 0; i < response.getZones().size(); i++) {
                    UMApp.getInstance().getDbHelper().insertAll(Ward.class, response.getZones().get(i).getWards());
                }

            }

            // Departments section: follows the same pattern but skips departments whose
            // subdepartment list is null.
            if(response.getDepartments() != null && requestTypes.contains(context.getString(R.string.department_update_request_type))) {

                UMApp.getInstance().getDbHelper().deleteAll(Department.class);
                UMApp.getInstance().getDbHelper().deleteAll(SubDepartment.class);

                UMApp.getInstance().getDbHelper().insertAll(Department.class, response.getDepartments());

                for (int i = 0; i < response.getDepartments().size(); i++) {
                    if(response.getDepartments().get(i).getSubdepartments() != null) {
                        UMApp.getInstance().getDbHelper().insertAll(SubDepartment.class, response.getDepartments().get(i).getSubdepartments());
                    }
                }

            }

            // Issue statuses, issue channels, RWA offices, checklists and Swachh questions each
            // replace a single table that has no child rows.
            if(response.getIssueStatuses() != null && requestTypes.contains(context.getString(R.string.issue_status_request_type))) {

                UMApp.getInstance().getDbHelper().deleteAll(IssueStatus.class);
                UMApp.getInstance().getDbHelper().insertAll(IssueStatus.class, response.getIssueStatuses());

            }

            if(response.getIssueChannels() != null && requestTypes.contains(context.getString(R.string.request_channels))) {

                UMApp.getInstance().getDbHelper().deleteAll(IssueChannel.class);
                UMApp.getInstance().getDbHelper().insertAll(IssueChannel.class, response.getIssueChannels());

            }

            if(response.getRwaOffices() != null && requestTypes.contains(context.getString(R.string.request_rwa_office))) {

                UMApp.getInstance().getDbHelper().deleteAll(RWAOffice.class);
                UMApp.getInstance().getDbHelper().insertAll(RWAOffice.class, response.getRwaOffices());

            }

            // Nodal officers are not stored in the database. Gson serialises the list to a JSON
            // string, which replaces the stored preference.
            if(response.getNodalOfficers() != null && requestTypes.contains(context.getString(R.string.request_nodal_officer))) {

                Gson gson = new Gson();
                String nodalOfficerStr = gson.toJson(response.getNodalOfficers());

                UMApp.getInstance().getPrefs().setNodalOfficers(nodalOfficerStr);

            }

            if(response.getChecklists() != null && requestTypes.contains(context.getString(R.string.request_checklist))) {

                UMApp.getInstance().getDbHelper().deleteAll(Checklist.class);
                UMApp.getInstance().getDbHelper().insertAll(Checklist.class, response.getChecklists());
            }

            if(response.getSwachhQuestions() != null && requestTypes.contains(context.getString(R.string.request_swachhfeedback))) {

                UMApp.getInstance().getDbHelper().deleteAll(SwachhQuestions.class);
                UMApp.getInstance().getDbHelper().insertAll(SwachhQuestions.class, response.getSwachhQuestions());
            }

        } catch (SQLException e) {
            e.printStackTrace();
            // Rethrows after printing, so the SQLException catch in runTask sees the failure and
            // the task returns false.
            throw e;
        }
    }

    public SyncTask(Context context, String status, boolean showDialog) {
        super(context, status, null, showDialog);

    }

    /**
     * The only way shown to attach a listener, since the constructor passes null.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public LocalUpdateResponse getResult() {
        return result;
    }

    public void setRequestTypes(ArrayList<String> requestTypes) {
        this.requestTypes = requestTypes;
    }
}
