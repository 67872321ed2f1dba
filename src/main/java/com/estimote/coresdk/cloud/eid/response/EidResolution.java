/*
 * Holds an EID resolution answer as plain public fields: a list of results, each with a beacon
 * name, a description and key-value attachments.
 */
package com.estimote.coresdk.cloud.eid.response;

import java.util.List;

/**
 * The answer to an Eddystone EID resolution request.
 */
public class EidResolution {

    public List<ResultInfo> results;

    public static class ResultInfo {
        public String beaconName;
        public String description;
        public List<Attachment> attachments;
    }

    public static class Attachment {
        public String key;
        public String value;
    }
}
