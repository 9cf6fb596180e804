package standin;

import com.tormeria.doctor.client.DoctorRegisterInfoClient;
import com.tormeria.doctor.common.DoctorRegisterInfoEntity;
import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.utils.UuidUtils;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Predicate;

import org.springframework.web.bind.annotation.RestController;

/**
 * 替身：平台医生服务（医生注册信息），数据来自 seed.json 和保存的新医生。
 */
@RestController
public class DoctorController extends BaseController implements DoctorRegisterInfoClient {

    private final List<DoctorRegisterInfoEntity> doctors = StandInServerApplication.seed("doctors", DoctorRegisterInfoEntity.class);

    private final AtomicLong nextId = new AtomicLong(doctors.stream().mapToLong(DoctorRegisterInfoEntity::getId).max().orElse(0));

    @Override
    public ResultInfo<DoctorRegisterInfoEntity> getSalt(Long mobileNumber) {
        return found(doctor -> String.valueOf(mobileNumber).equals(doctor.getMobileNumber()));
    }

    @Override
    public ResultInfo<DoctorRegisterInfoEntity> checkDoctorInfo(Long id, String uuid, Long mobileNumber) {
        return found(doctor -> doctor.getId().equals(id) || doctor.getUuid().equals(uuid)
                || String.valueOf(mobileNumber).equals(doctor.getMobileNumber()));
    }

    @Override
    public ResultInfo<String> saveDoctorRegisterInfo(DoctorRegisterInfoEntity doctorRegisterInfoEntity) {
        doctorRegisterInfoEntity.setId(nextId.incrementAndGet());
        doctorRegisterInfoEntity.setUuid(UuidUtils.generateUUID());
        doctorRegisterInfoEntity.setStatus(1);
        doctors.add(doctorRegisterInfoEntity);
        return returnSucceed(doctorRegisterInfoEntity.getUuid(), "成功");
    }

    @Override
    public ResultInfo<DoctorRegisterInfoEntity> getDoctorRegisterInfo(Long id) {
        return found(doctor -> doctor.getId().equals(id));
    }

    @Override
    public ResultInfo<Integer> updateDoctorRegisterInfo(DoctorRegisterInfoEntity doctorRegisterInfoEntity) {
        Optional<DoctorRegisterInfoEntity> doctor = find(stored -> stored.getId().equals(doctorRegisterInfoEntity.getId()));
        doctor.ifPresent(stored -> StandInServerApplication.copyNonNull(doctorRegisterInfoEntity, stored));
        return returnSucceed(doctor.isPresent() ? 1 : 0, "成功");
    }

    @Override
    public ResultInfo updateToken(Long id, String token) {
        find(doctor -> doctor.getId().equals(id)).ifPresent(doctor -> doctor.setToken(token));
        return returnSucceed("成功");
    }

    @Override
    public ResultInfo<DoctorRegisterInfoEntity> loginByWxUnionId(String unionId) {
        return found(doctor -> unionId.equals(doctor.getUnionId()));
    }

    private Optional<DoctorRegisterInfoEntity> find(Predicate<DoctorRegisterInfoEntity> condition) {
        return doctors.stream().filter(condition).findFirst();
    }

    private ResultInfo<DoctorRegisterInfoEntity> found(Predicate<DoctorRegisterInfoEntity> condition) {
        return returnSucceed(StandInServerApplication.first(doctors, condition), "成功");
    }
}
