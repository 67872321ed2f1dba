/*
 * Wraps the code and description returned for an appointment deletion. The result stays null until
 * set.
 */
package com.evmenix.cvm2app1.model;

public class DeleteAppointmentModel {
    /*
    "DeleteAppointmentResult" : {
	"Code" : 0,
		"Description" : ""
        }
     */

    private DeleteAppointmentResult DeleteAppointmentResult;

    public DeleteAppointmentResult getDeleteAppointmentResult() {
        return DeleteAppointmentResult;
    }

    public void setDeleteAppointmentResult(DeleteAppointmentResult deleteAppointmentResult) {
        this.DeleteAppointmentResult = deleteAppointmentResult;
    }
}
