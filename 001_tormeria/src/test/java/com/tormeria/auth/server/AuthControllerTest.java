package com.tormeria.auth.server;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.tormeria.framework.enums.ReturnCodeEnum;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class AuthControllerTest {

    @Autowired
    MockMvc mockMvc;

    @Test
    void emptyTokenIsNotLoggedIn() throws Exception {
        mockMvc.perform(get("/api/v1/auth/validatetoken").param("token", "").param("payload", ""))
                .andExpect(jsonPath("$.code").value(ReturnCodeEnum.NO_AUTH.getValue()))
                .andExpect(jsonPath("$.msg").value("未登录"));
    }
}
