/*
 * Decides whether a client IP address may connect, using rules read from ipfilter.conf in a given
 * directory. The constructor reads the file line by line, passes each line not starting with # to
 * IPFilterObject.set, and keeps the parsed rules in file order as a chain. isAccess asks each rule
 * in turn to classify the address; the first rule that answers allow or deny decides, and an
 * address no rule matches is allowed. A null directory, an unreadable file or a file with no valid
 * rules leaves every address allowed.
 */
package kr.co.quavevex.wt.wal.servlet.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 명세역할<br><br>
 * + 설정파일에 의거하여 접속할 IP를 제한한다.<br>
 * - 접속 제한 규정은 설정 파일을 따른다.<br><br>
 * 
 * ipfilter.conf<br>
 * IP 접속 제한을 위한 정책을 서술한다.<br>
 * #으로 시작하면 주석<br>
 * #접속 허용 정책<br>
 * A:192.168.0.174,*.0.1,*.0.20*,*168*,212.*<br>
 * #접속 거부 정책<br>
 * D:203.0.113.10,*.0.11,*.0.20*,*168*,212.*<br>
 * <br><br>
 * 
 */
public class IPFilter {
    
    /**
     * One parsed rule line: an allow or deny state plus either a match-everything flag or
     * index-aligned arrays of patterns and their match modes.
     */
    public static class IPFilterObject {
        
        public static final int NONE = 0;    
        public static final int ACCESS = 1;
        public static final int DENY = 2;
        
        public static IPFilterObject set(String line) {
            
            int idx = line.indexOf(':');
            // Rejects lines with no colon, with nothing before it, or with nothing after it.
            if(idx <= 0 || idx == line.length() - 1) {
                return null;
            }
            String state = line.substring(0, idx);
            int filter_state = IPFilterObject.NONE;
            if(state.equals("A")) {
                filter_state = ACCESS;
            }
            else if(state.equals("D")) {
                filter_state = DENY;
            }
            else {
                return null;
            }
            
            String ips = line.substring(idx + 1);
            ips = ips.trim();
            if(ips.equals("")) {
                return null;
            }

            IPFilterObject result = new IPFilterObject();
            result.setState(filter_state);
            
            // A lone star marks the rule as matching every address, so no pattern arrays are
            // built.
            if(ips.equals("*")) {
                result.setAll(true);
                return result;
            }
            
            // Each entry's stars are stripped and the remaining text is stored with a mode saying
            // where the stars were. Entries that are empty, or that become empty after stripping
            // such as **, are dropped, so real_count can be less than the number of entries.
            String[] iparray = ips.split(",");
            String[] iptemp = new String[iparray.length];
            int[] ipcontainstemp = new int[iparray.length];
            int real_count = 0;
            for(int i = 0; i < iparray.length; i++) {
                iparray[i] = iparray[i].trim();
                if(iparray[i].equals("")) {
                    continue;
                }
                boolean allStart = iparray[i].startsWith("*");
                boolean allEnd = iparray[i].endsWith("*");
                if(allStart && allEnd) {
                    String ip = iparray[i].substring(1, iparray[i].length() - 1);
                    if(ip.equals("")) {
                        continue;
                    }
                    iptemp[real_count] = ip;
                    ipcontainstemp[real_count] = IPFilterObject.IPCONTAINS_CONTAINS;
                }
                else if(allStart) {
                    String ip = iparray[i].substring(1);
                    if(ip.equals("")) {
                        continue;
                    }
                    iptemp[real_count] = ip;
                    ipcontainstemp[real_count] = IPFilterObject.IPCONTAINS_STARTS;                    
                }
                else if(allEnd) {
                    String ip = iparray[i].substring(0, iparray[i].length() - 1);
                    if(ip.equals("")) {
                        continue;
                    }
                    iptemp[real_count] = ip;
                    ipcontainstemp[real_count] = IPFilterObject.IPCONTAINS_ENDS;  
                }
                else {
                    iptemp[real_count] = iparray[i];
                    ipcontainstemp[real_count] = IPFilterObject.IPCONTAINS_EQUALS;
                }
                real_count++;
            }
            
            // Copies the kept entries into arrays sized to real_count, keeping ip and ipcontains
            // index-aligned as filter requires.
            String[] ipresult = new String[real_count];
            int[] ipcontainsresult = new int[real_count];
            for(int i = 0; i < real_count; i++) {
                ipresult[i] = iptemp[i];
                ipcontainsresult[i] = ipcontainstemp[i];
            }
            
            result.setIp(ipresult);
            result.setIpcontains(ipcontainsresult);
            
            return result;
            
        }
        
        private int state = IPFilterObject.ACCESS;
        private boolean isAll = false;
        private String[] ip = null;

        public int getState() {
            return state;
        }
        public void setStateAccess() {
            this.state = IPFilterObject.ACCESS;
        }
        public void setStateDeny() {
            this.state = IPFilterObject.DENY;
        }
        private void setState(int state) {
            this.state = state;            
        }
        public boolean isAll() {
            return isAll;
        }
        public void setAll(boolean isAll) {
            this.isAll = isAll;
        }
        public String[] getIp() {
            return ip;
        }
        public void setIp(String[] ip) {
            this.ip = ip;
        }
        
        public static final int IPCONTAINS_EQUALS = 0;
        public static final int IPCONTAINS_CONTAINS = 1;
        public static final int IPCONTAINS_STARTS = 2;
        public static final int IPCONTAINS_ENDS = 3;
        
        private int[] ipcontains = null;
        public int[] getIpcontains() {
            return ipcontains;
        }
        public void setIpcontains(int[] ipcontains) {
            this.ipcontains = ipcontains;
        }
        
        
        public int filter(String ip) {
            
            // A match-all rule answers before the null check, so it also decides a null address.
            if(isAll) {
                return this.state;
            }
            if(ip == null) {
                return IPFilterObject.NONE;
            }
            if(this.ip.length == 0) {
                return IPFilterObject.NONE;
            }
            
            for(int i = 0; i < this.ip.length; i++) {
                if(ipcontains[i] == IPFilterObject.IPCONTAINS_EQUALS) {
                    if(this.ip[i].equals(ip)) {
                        return this.state;
                    }
                }
                if(ipcontains[i] == IPFilterObject.IPCONTAINS_CONTAINS) {
                    int idx = ip.indexOf(this.ip[i]);
                    if(idx != -1) {
                        return this.state;
                    }
                }
                if(ipcontains[i] == IPFilterObject.IPCONTAINS_STARTS) {
                    boolean end = ip.endsWith(this.ip[i]);
                    if(end) {
                        return this.state;
                    }
                }
                if(ipcontains[i] == IPFilterObject.IPCONTAINS_ENDS) {
                    boolean start = ip.startsWith(this.ip[i]);
                    if(start) {
                        return this.state;
                    }
                }
            }
            
            return IPFilterObject.NONE;
            
        }
        
    }
    
    
    /**
     * 명세역할<br><br>
     * config_path 디렉토리에서 ipfilter.conf를 찾아서<br>
     * IP 접속을 통제한다.<br><br>
     * 설정 파일이 없다면 모든 접속을 허용한다.<br>
     * 널포인터 오류시 접속 허용!!!!<br>
     * 
     */
    private IPFilterObject[] filterChain = null;
    /**
     * When true, isAccess allows every address without consulting the chain; it is set when no
     * directory is given or loading the file throws.
     */
    private boolean isAccess = false;
       
    public IPFilter(String config_path) throws Exception {
        
        // A null directory turns filtering off entirely.
        if(config_path == null) {
            this.isAccess = true;
            return;
        }
        
        try {
            
            config_path = config_path.trim();
            // A blank directory falls back to the current working directory.
            if(config_path.equals("")) {
                config_path = ".";
            }
        
            String file = config_path + File.separator + "ipfilter.conf";
            File f = new File(file);

            InputStream is = new FileInputStream(f);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);
            List result = new ArrayList();
            String line;
            while((line = br.readLine()) != null) {
                // Only lines whose first character is # are skipped. An indented # line is trimmed
                // and passed to set, which rejects it unless it parses as a rule.
                if(line.startsWith("#")) {
                    continue;
                }
                line = line.trim();
                if(line.equals("")) {
                    continue;
                }
                IPFilterObject filterObject = IPFilterObject.set(line);
                if(filterObject != null) {
                    result.add(filterObject);
                }
            }
            br.close();
            // With no valid rules the chain stays null, which isAccess treats as allow all.
            if(result.size() == 0) {
                this.filterChain = null;
                return;
            }
            
            this.filterChain = new IPFilterObject[result.size()];
            this.isAccess = false;
            result.toArray(this.filterChain);
            
        }
        catch (Exception e) {
            // Any failure, including a missing ipfilter.conf, is printed and turns filtering off
            // so every address is allowed.
            e.printStackTrace();
            this.isAccess = true;
        }
        
    }
    
    public boolean isAccess(String ip) {
        
        if(this.isAccess) {
            return true;
        }
        if(this.filterChain == null || this.filterChain.length == 0) {
            return true;
        }
        
        for(int i = 0; i < this.filterChain.length; i++) {
            int state = this.filterChain[i].filter(ip);
            if(state == IPFilterObject.NONE) {
                continue;
            }
            if(state == IPFilterObject.ACCESS) {
                return true;
            }
            if(state == IPFilterObject.DENY) {
                return false;
            }
        }
        
        // No rule matched, so the address is allowed by default.
        return true;
        
    }

    /**
     * Builds a filter from a fixed directory and prints the verdict for one sample address.
     */
    public static void main(String[] args) throws Exception {
        
        String config_path = "P:\\Projects\\Example\\Solution\\Blackbox\\Sources\\9. work-new\\WASTraceW\\test";
        IPFilter ipFilter = new IPFilter(config_path);
        String ip = "192.168.0.20";
        boolean isAccess = ipFilter.isAccess(ip);
        System.out.println("isAccess = " + isAccess);
        
    }
    
}
