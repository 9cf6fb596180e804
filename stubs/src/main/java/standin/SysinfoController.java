package standin;

import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.sysinfo.client.RoleClient;
import com.tormeria.sysinfo.client.SuperAdminClient;
import com.tormeria.sysinfo.common.SuperAdminUserEntity;
import com.tormeria.sysinfo.common.vo.RolePermissionVo;

import java.util.List;
import java.util.Optional;

import org.springframework.web.bind.annotation.RestController;

/**
 * 替身：平台系统服务（超级管理员及其角色权限），数据来自 seed.json。
 */
@RestController
public class SysinfoController extends BaseController implements SuperAdminClient, RoleClient {

    private final List<SuperAdminUserEntity> superAdmins = StandInServerApplication.seed("superAdmins", SuperAdminUserEntity.class);

    private final List<RolePermissionVo> roles = StandInServerApplication.seed("roles", RolePermissionVo.class);

    @Override
    public ResultInfo<SuperAdminUserEntity> getByloginName(String loginName) {
        return returnSucceed(find(loginName).orElse(null), "成功");
    }

    @Override
    public ResultInfo saveToken(String loginName, String token) {
        find(loginName).ifPresent(admin -> admin.setToken(token));
        return returnSucceed("成功");
    }

    @Override
    public ResultInfo<RolePermissionVo> getAllPermissionByAccountViewId(String viewId) {
        return returnSucceed(superAdmins.stream().filter(admin -> admin.getViewId().equals(viewId)).findFirst()
                .flatMap(admin -> roles.stream().filter(role -> role.getRoleId().equals(admin.getRoleId())).findFirst())
                .orElse(null), "成功");
    }

    private Optional<SuperAdminUserEntity> find(String loginName) {
        return superAdmins.stream().filter(admin -> admin.getLoginName().equals(loginName)).findFirst();
    }
}
