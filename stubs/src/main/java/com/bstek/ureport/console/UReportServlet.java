/*
 * Replies to every request, whatever its method or path, with the same plain-text echo, where the
 * console's servlet serves designer and report pages.
 */
package com.bstek.ureport.console;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Stand-in for the console's servlet; the real report designer and renderer is not rebuilt. It
 * answers with the path under /ureport/, the settings of the console context and, for an upload,
 * the name and size of each part.
 */
public class UReportServlet extends HttpServlet {

    @Override
    protected void service(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        StringBuilder body = new StringBuilder(request.getPathInfo()).append('\n')
                .append(WebApplicationContextUtils.getRequiredWebApplicationContext(getServletContext())
                        .getBean("ureportSettings")).append('\n');
        String contentType = request.getContentType();
        if (contentType != null && contentType.startsWith("multipart/")) {
            // The container applies the registration's limits here.
            for (Part part : request.getParts()) {
                body.append(part.getName()).append(' ').append(part.getSize()).append('\n');
            }
        }
        response.setContentType("text/plain");
        response.getWriter().print(body);
    }

}
