/*
 * Binds the "ureport" prefix from the environment into UReportProperties, using defaults when
 * nothing binds. It republishes four of its values as string properties in a MapPropertySource
 * named yudaoUReportProperties. The source is placed last, so any other source that defines the
 * same keys wins over it.
 */
package cn.ixmevo.ureport2.autoconfigure;

import java.util.HashMap;
import java.util.Map;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.context.properties.bind.Binder;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.core.Ordered;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;

/**
 * 将 {@link UReportProperties} 推送到 Environment
 */
public class UReportEnvironmentPostProcessor implements EnvironmentPostProcessor, Ordered {

    public static final String PROPERTY_SOURCE_NAME = "yudaoUReportProperties";

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {
        // orElseGet supplies a default-constructed instance when no ureport.* keys are present.
        UReportProperties ureportProperties = Binder.get(environment).bind("ureport", UReportProperties.class).orElseGet(UReportProperties::new);

        Map<String, Object> properties = new HashMap<>();
        properties.put("ureport.debug", String.valueOf(ureportProperties.isDebug()));
        properties.put("ureport.disableFileProvider", String.valueOf(ureportProperties.isDisableFileProvider()));
        properties.put("ureport.disableHttpSessionReportCache", String.valueOf(ureportProperties.isDisableHttpSessionReportCache()));
        // A null directory is written as an empty string so this key is always present.
        properties.put("ureport.fileStoreDir", ureportProperties.getFileStoreDir() == null ? "" : ureportProperties.getFileStoreDir());
        // Removing any earlier copy first keeps exactly one source with this name, at the tail.
        environment.getPropertySources().remove(PROPERTY_SOURCE_NAME);
        environment.getPropertySources().addLast(new MapPropertySource(PROPERTY_SOURCE_NAME, properties));
    }

    @Override
    public int getOrder() {
        // Lowest precedence makes this processor run after those with higher order, so binding
        // sees the sources they add.
        return Ordered.LOWEST_PRECEDENCE;
    }
}
