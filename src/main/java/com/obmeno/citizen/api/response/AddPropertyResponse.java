package com.obmeno.citizen.api.response;

/**
 * SAP OData reply to linking a property to the user; nothing in it is read.
 */
public class AddPropertyResponse {
}
