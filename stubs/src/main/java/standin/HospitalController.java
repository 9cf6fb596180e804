package standin;

import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.hospital.client.AdminUserClient;
import com.tormeria.hospital.client.HospitalConfigClient;
import com.tormeria.hospital.client.HospitalInfoClient;
import com.tormeria.hospital.common.model.HospitalConfigEntity;
import com.tormeria.hospital.common.model.HospitalInfoEntity;
import com.tormeria.hospital.common.vo.AdminUserVo;

import java.util.List;

import org.springframework.web.bind.annotation.RestController;

/**
 * 替身：平台医院服务（医院管理员、医院信息、医院公众号配置），数据来自 seed.json。
 */
@RestController
public class HospitalController extends BaseController implements AdminUserClient, HospitalInfoClient, HospitalConfigClient {

    private final List<AdminUserVo> adminUsers = StandInServerApplication.seed("adminUsers", AdminUserVo.class);

    private final List<HospitalInfoEntity> hospitals = StandInServerApplication.seed("hospitals", HospitalInfoEntity.class);

    private final List<HospitalConfigEntity> hospitalConfigs = StandInServerApplication.seed("hospitalConfigs", HospitalConfigEntity.class);

    @Override
    public ResultInfo<AdminUserVo> checkAdminUser(String userName, String password) {
        return returnSucceed(StandInServerApplication.first(adminUsers,
                admin -> admin.getUserName().equals(userName) && admin.getPassword().equalsIgnoreCase(password)), "成功");
    }

    @Override
    public ResultInfo updateToken(Long id, String token) {
        adminUsers.stream().filter(admin -> admin.getId().equals(id)).forEach(admin -> admin.setToken(token));
        return returnSucceed("成功");
    }

    @Override
    public ResultInfo<HospitalInfoEntity> getHospitalInfo(Long id) {
        return returnSucceed(StandInServerApplication.first(hospitals, hospital -> hospital.getId().equals(id)), "成功");
    }

    @Override
    public ResultInfo<HospitalConfigEntity> getConfigByHospitalId(Long hospitalId) {
        return returnSucceed(StandInServerApplication.first(hospitalConfigs, config -> config.getHospitalId().equals(hospitalId)), "成功");
    }
}
