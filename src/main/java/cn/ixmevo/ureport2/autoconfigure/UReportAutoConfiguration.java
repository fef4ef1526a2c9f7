package cn.ixmevo.ureport2.autoconfigure;

import com.bstek.ureport.console.UReportServlet;

import javax.servlet.MultipartConfigElement;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.autoconfigure.condition.ConditionalOnWebApplication;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.ImportResource;

/**
 * UReport2 自动装配
 */
@Configuration(proxyBeanMethods = false)
@ConditionalOnWebApplication(type = ConditionalOnWebApplication.Type.SERVLET)
@ConditionalOnClass(UReportServlet.class)
@ConditionalOnProperty(prefix = "ureport", name = "enabled", havingValue = "true", matchIfMissing = true)
@EnableConfigurationProperties(UReportProperties.class)
@ImportResource("classpath:ureport-console-context.xml")
public class UReportAutoConfiguration {

    /** UReport2 的访问地址 */
    public static final String SERVLET_MAPPING = "/ureport/*";

    static {
        // 加载时校验 UReport2 的 classpath，避免被不同 Spring Boot 版本的 jar 混入
        UReportClasspathChecker.check(UReportAutoConfiguration.class.getClassLoader());
    }

    /**
     * Any bean named ureportServletRegistration replaces this one, and the bound properties are
     * injected to size uploads.
     */
    @Bean
    @ConditionalOnMissingBean(name = "ureportServletRegistration")
    public ServletRegistrationBean<UReportServlet> ureportServletRegistration(UReportProperties ureportProperties) {
        // The servlet is created with new here, so it is not a Spring-managed bean itself.
        ServletRegistrationBean<UReportServlet> servletRegistrationBean = new ServletRegistrationBean<>(
                new UReportServlet(), SERVLET_MAPPING);
        // The multipart config that follows uses an empty location and a threshold of 0. The two
        // limits are DataSize values in bytes, so a 10MB import limit becomes 10485760.
        servletRegistrationBean.setName("ureportServlet");
        // 设置附件上传的大小限制
        servletRegistrationBean.setMultipartConfig(new MultipartConfigElement("",
                ureportProperties.getImportMaxFileSize().toBytes(),
                ureportProperties.getImportMaxRequestSize().toBytes(),
                0));
        // Returning the registration bean is what adds the servlet to the embedded container.
        return servletRegistrationBean;
    }

}
