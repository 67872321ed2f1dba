/*
 * Pairs a GetNearestBranchesResult with the list of Branch entries returned. The list starts empty
 * rather than null.
 */
package com.evmenix.cvm2app1.model;

import java.util.ArrayList;
import java.util.List;

public class BranchModel {
    private GetNearestBranchesResult GetNearestBranchesResult;
    private List<Branch> BranchesOut = new ArrayList<>();

    public GetNearestBranchesResult GetNearestBranchesResult() {
        return GetNearestBranchesResult;
    }

    public void setGetNearestBranchesResult(GetNearestBranchesResult GetNearestBranchesResult) {
    }

    public List<Branch> getBranchesOut() {
        return BranchesOut;
    }

    public void setBranchesOut(List<Branch> BranchesOut) {
        this.BranchesOut = BranchesOut;
    }
}
