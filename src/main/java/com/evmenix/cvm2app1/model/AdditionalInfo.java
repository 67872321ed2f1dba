package com.evmenix.cvm2app1.model;

/**
 * Extra customer data in a reply; the app reads none of it.
 */
public class AdditionalInfo {
}
