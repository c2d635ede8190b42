package org.bravedex.service;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.List;
import java.util.stream.Collectors;

import org.bravedex.repository.mysql.entity.User;
import org.bravedex.repository.mysql.repo.RoleMySQLRepository;
import org.bravedex.repository.mysql.repo.UserMySQLRepository;
import org.bravedex.repository.mysql.repo.ZoneMySQLRepository;
import org.bravedex.service.utils.PasswordHashService;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;

/**
 * The context that Application starts, on MariaDB, Redis and the SSO stand-in that run.sh starts,
 * with an in-JVM SMTP server on a port of its own. The database outlives a run, so each test names
 * its rows uniquely.
 */
@SpringBootTest(properties = "spring.mail.port=3026")
abstract class ServiceTestBase {

    @RegisterExtension
    static final GreenMailExtension GREEN_MAIL =
            new GreenMailExtension(new ServerSetup(3026, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));

    @Value("${oms.registration.baseurl}")
    String baseUrl;

    @Autowired
    UserMySQLRepository userRepository;

    @Autowired
    RoleMySQLRepository roleRepository;

    @Autowired
    ZoneMySQLRepository zoneRepository;

    @Autowired
    StringRedisTemplate redis;

    static String unique(final String name) {
        return name + System.nanoTime();
    }

    /** An active user with the password "secret", the seeded roles and zones of these ids. */
    User activeUser(final List<Long> roleIds, final List<Long> zoneIds) {
        User user = new User();
        user.setUsername(unique("user"));
        user.setEmail(user.getUsername() + "@freight-ops.example");
        user.setPassword(PasswordHashService.passwordHash("secret"));
        user.setActive(true);
        user.setRoles(roleIds.stream().map(id -> roleRepository.findById(id).orElseThrow()).collect(Collectors.toList()));
        user.setZones(zoneIds.stream().map(id -> zoneRepository.findById(id).orElseThrow()).collect(Collectors.toList()));
        return userRepository.save(user);
    }
}
