/*
 * Supplies a servlet FilterConfig from a fixed name, a Properties object and a context, so a
 * filter can be initialised outside a container. Init parameters are looked up in the properties,
 * and their names come from propertyNames, which also includes any defaults.
 */
package kr.co.quavevex.wt.wal.servlet;

import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;

public class TestMConfig implements FilterConfig {
    String filterName;
    Properties props;
    ServletContext container;
    
    public TestMConfig(String filterName, Properties props, ServletContext container) {
        this.filterName = filterName;
        this.props = props;
        this.container = container;
    }
    
    @Override
    public String getFilterName() {
        return filterName;
    }

    @Override
    public String getInitParameter(String name) {
        return props.getProperty(name);
    }

    @Override
    public Enumeration getInitParameterNames() {
        return props.propertyNames();
    }    
    
    @Override
    public ServletContext getServletContext() {
        return container;    
    }
    
}
