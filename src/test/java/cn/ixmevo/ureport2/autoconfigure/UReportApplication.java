/*
 * Starts Spring Boot from this package, so component scanning and auto-configuration run as they
 * would in a host; the web tests boot it.
 */
package cn.ixmevo.ureport2.autoconfigure;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

/**
 * The host: a servlet web application with this module and the console on its classpath.
 */
@SpringBootApplication
public class UReportApplication {

    public static void main(String[] args) {
        SpringApplication.run(UReportApplication.class, args);
    }

}
