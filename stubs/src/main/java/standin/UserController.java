package standin;

import com.tormeria.framework.api.BaseController;
import com.tormeria.framework.common.ResultInfo;
import com.tormeria.framework.utils.UuidUtils;
import com.tormeria.user.client.UserAccountClient;
import com.tormeria.user.client.UserWeixinRelativeClient;
import com.tormeria.user.common.model.UserAccountEntity;
import com.tormeria.user.common.model.UserWeixinRelativeEntity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.springframework.web.bind.annotation.RestController;

/**
 * 替身：平台用户服务（患者账号及其与医院公众号的关联），数据存在内存中。
 */
@RestController
public class UserController extends BaseController implements UserAccountClient, UserWeixinRelativeClient {

    private final List<UserAccountEntity> accounts = new CopyOnWriteArrayList<>();

    private final List<UserWeixinRelativeEntity> relatives = new CopyOnWriteArrayList<>();

    private final AtomicLong nextId = new AtomicLong();

    @Override
    public ResultInfo<UserAccountEntity> getUserAccountByMobileNumber(String mobileNumber) {
        return returnSucceed(StandInServerApplication.first(accounts, account -> account.getMobileNumber().equals(mobileNumber)), "成功");
    }

    @Override
    public ResultInfo<UserAccountEntity> getUserAccount(Long id) {
        return returnSucceed(StandInServerApplication.first(accounts, account -> account.getId().equals(id)), "成功");
    }

    @Override
    public ResultInfo<Integer> insertUserAccount(UserAccountEntity userAccountEntity) {
        userAccountEntity.setId(nextId.incrementAndGet());
        userAccountEntity.setViewId(UuidUtils.generateUUID());
        accounts.add(userAccountEntity);
        return returnSucceed(userAccountEntity.getId().intValue(), "成功");
    }

    @Override
    public ResultInfo updateUserAccount(UserAccountEntity userAccountEntity) {
        accounts.stream().filter(account -> account.getId().equals(userAccountEntity.getId()))
                .forEach(account -> StandInServerApplication.copyNonNull(userAccountEntity, account));
        return returnSucceed("成功");
    }

    @Override
    public ResultInfo<UserWeixinRelativeEntity> getUserWeixinRelativeByUserIdAndHospitalId(Long userId, Long hospitalId) {
        return returnSucceed(StandInServerApplication.first(relatives,
                relative -> relative.getUserId().equals(userId) && relative.getHospitalId().equals(hospitalId)), "成功");
    }

    @Override
    public ResultInfo insertUserWeixinRelative(UserWeixinRelativeEntity userWeixinRelativeEntity) {
        userWeixinRelativeEntity.setId(nextId.incrementAndGet());
        relatives.add(userWeixinRelativeEntity);
        return returnSucceed("成功");
    }

    @Override
    public ResultInfo updateUserWeixinRelative(UserWeixinRelativeEntity userWeixinRelativeEntity) {
        relatives.stream().filter(relative -> relative.getId().equals(userWeixinRelativeEntity.getId()))
                .forEach(relative -> StandInServerApplication.copyNonNull(userWeixinRelativeEntity, relative));
        return returnSucceed("成功");
    }
}
