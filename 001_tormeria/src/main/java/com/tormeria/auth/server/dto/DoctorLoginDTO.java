/*
 * Request body for doctor password login, with the phone number carried in doctorName.
 */
package com.tormeria.auth.server.dto;

import lombok.Data;

/**
 * 医生登录参数，doctorName 为手机号
 */
@Data
public class DoctorLoginDTO {

    private String doctorName;

    private String password;
}
