/*
 * Checks the auto-configuration three ways. A full server on a random port, started with a 1KB
 * per-file import limit, is probed over HTTP through the console servlet, which echoes the path,
 * the published settings and the sizes of uploaded parts. Context runners check when the servlet
 * registration is created or left alone. The environment post-processor is driven directly against
 * a mock environment to check where its property source ranks.
 */
package cn.ixmevo.ureport2.autoconfigure;

import static org.assertj.core.api.Assertions.assertThat;

import com.bstek.ureport.console.UReportServlet;

import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.boot.test.context.runner.WebApplicationContextRunner;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.io.ByteArrayResource;
import org.springframework.http.ResponseEntity;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

@SpringBootTest(classes = UReportApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "ureport.import-max-file-size=1KB")
class UReportAutoConfigurationTests {

    /**
     * Loads only the auto-configuration into a servlet web context without a server. Each run
     * builds a fresh context, so the tests below don't share beans.
     */
    private final WebApplicationContextRunner runner = new WebApplicationContextRunner()
            .withConfiguration(AutoConfigurations.of(UReportAutoConfiguration.class));

    @Autowired
    private TestRestTemplate rest;

    @Autowired
    private ServletRegistrationBean<UReportServlet> registration;

    @Test
    void servesConsoleWithPublishedSettings() {
        assertThat(registration.getServletName()).isEqualTo("ureportServlet");
        // The servlet prints the path after /ureport, then the ureportSettings bean. The empty
        // fileStoreDir shows an unset directory published as an empty string.
        assertThat(rest.getForObject("/ureport/designer", String.class)).isEqualTo("/designer\n{debug=false, "
                + "disableFileProvider=false, disableHttpSessionReportCache=false, fileStoreDir=}\n");
    }

    @Test
    void refusesUploadOverLimit() {
        // 1KB is 1024 bytes, so a part of exactly that size is accepted and listed as "file 1024".
        // One byte more makes the container refuse the parts when the servlet reads them, and that
        // surfaces as a 500.
        assertThat(upload(1024).getBody()).endsWith("\nfile 1024\n");
        assertThat(upload(1025).getStatusCodeValue()).isEqualTo(500);
    }

    private ResponseEntity<String> upload(int size) {
        MultiValueMap<String, Object> form = new LinkedMultiValueMap<>();
        form.add("file", new ByteArrayResource(new byte[size]));
        return rest.postForEntity("/ureport/import", form, String.class);
    }

    @Test
    void switchesOff() {
        // Two ways to switch off: the ureport.enabled=false property, and a plain context that is
        // not a web application, where no registration is built either.
        runner.withPropertyValues("ureport.enabled=false")
                .run(context -> assertThat(context).doesNotHaveBean(ServletRegistrationBean.class));
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(UReportAutoConfiguration.class))
                .run(context -> assertThat(context).doesNotHaveBean(ServletRegistrationBean.class));
    }

    @Test
    void keepsOwnRegistration() {
        // getBean by type fails if two registrations exist, so this proves the auto-configuration
        // adds none beside the host's own and returns that very instance.
        ServletRegistrationBean<?> own = new ServletRegistrationBean<>(new UReportServlet(), "/reports/*");
        runner.withBean("ureportServletRegistration", ServletRegistrationBean.class, () -> own)
                .run(context -> assertThat(context).getBean(ServletRegistrationBean.class).isSameAs(own));
    }

    @Test
    void publishesRelaxedSettingsBelowOtherSources() {
        // The mock source sets the kebab-case names. The "own" source, added last, sets the
        // camelCase fileStoreDir to /b.
        MockEnvironment environment = new MockEnvironment().withProperty("ureport.file-store-dir", "/a")
                .withProperty("ureport.disable-file-provider", "true");
        environment.getPropertySources().addLast(new MapPropertySource("own",
                Collections.singletonMap("ureport.fileStoreDir", "/b")));
        // The second run checks that the published source is not added twice; the count below
        // stays at 3: the mock source, "own" and the published one.
        new UReportEnvironmentPostProcessor().postProcessEnvironment(environment, null);
        new UReportEnvironmentPostProcessor().postProcessEnvironment(environment, null);
        // The published source carries /a under the camelCase key, yet the environment answers /b,
        // so the published source ranks below "own" even though "own" was added last.
        // disableFileProvider comes only from the published source.
        assertThat(environment.getPropertySources().get(UReportEnvironmentPostProcessor.PROPERTY_SOURCE_NAME)
                .getProperty("ureport.fileStoreDir")).isEqualTo("/a");
        assertThat(environment.getProperty("ureport.fileStoreDir")).isEqualTo("/b");
        assertThat(environment.getProperty("ureport.disableFileProvider")).isEqualTo("true");
        assertThat(environment.getPropertySources().size()).isEqualTo(3);
    }

}
