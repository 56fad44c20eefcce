/*
 * ORMLite stores each notification as a row of resolved_notifications with a key it generates
 * itself. The setters fill the other columns before the row is created.
 */
package com.obmeno.citizen.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A push notification saying an issue was resolved, kept until the issue is closed (one row per
 * issue).
 */
@DatabaseTable(tableName = "resolved_notifications")
public class ResolvedNotification {

    /**
     * generatedId lets the database assign the key on create, so id stays 0 in a new object until
     * ORMLite writes the assigned value back into it.
     */
    @DatabaseField(generatedId = true) private int id;
    @DatabaseField(columnName = "issueId") private String issueId;
    @DatabaseField(columnName = "notificationId") private String notificationId;
    @DatabaseField(columnName = "code") private int code;
    @DatabaseField(columnName = "message") private String message;

    /**
     * ORMLite needs this no-argument constructor to build objects for the rows it reads.
     */
    public ResolvedNotification() {
    }

    public void setIssueId(String issueId) { this.issueId = issueId; }

    public void setNotificationId(String notificationId) { this.notificationId = notificationId; }

    public void setCode(int code) { this.code = code; }

    public void setMessage(String message) { this.message = message; }
}
