/*
 * Gives cached, static access to device facts: the Android release and API level, CPU details
 * parsed from /proc/cpuinfo, identifiers of the eMMC controller read with shell commands, one
 * network interface, and a screen size that other code stores here. Each getter fills its value on
 * first use and then returns the cached one. Errors are swallowed, so callers must handle null
 * values.
 */
package com.ixsavio.lib.android.util;

import android.graphics.Point;
import android.os.Build;

import com.ixsavio.lib.net.MacAddress;
import com.ixsavio.lib.util.Exec;

public class SysInfo {
    /**
     * Both values are read from Build once, when the class is initialised.
     */
    public static String VERSION = Build.VERSION.RELEASE;
    public static int API_LEVEL = Build.VERSION.SDK_INT;

    private static CpuInfo cpuInfo;
    private static MmcInfo mmcInfo;
    private static Point screenSize;
    private static MacAddress.NetInterface netInterface;

    /**
     * When getInstance throws, the error is swallowed and cpuInfo stays null, so the next call
     * tries again.
     */
    public static CpuInfo getCpuInfo() {
        if (cpuInfo == null) {
            try {
                cpuInfo = CpuInfo.getInstance();
            } catch (Throwable ex) {
            }
        }
        return cpuInfo;
    }

    /**
     * Returns the command's output trimmed, or null if the command throws.
     */
    private static String getMmcField(String cmd) {
        String field = null;
        try {
            field = Exec.runCommand(cmd).trim();
        } catch (Throwable ex) {
        }
        return field;
    }

    public static MmcInfo getMmcInfo() {
        if (mmcInfo == null) {
            // Each field is read from the directory two levels up from the mmcblk0 block device. A
            // field that cannot be read is null, but the object is cached anyway and never read
            // again.
            String cmd = "cat /sys/block/mmcblk0/../../";
            mmcInfo = new MmcInfo(
                    getMmcField(cmd + "cid"),
                    getMmcField(cmd + "serial"),
                    getMmcField(cmd + "manfid"),
                    getMmcField(cmd + "oemid")
            );
        }
        return mmcInfo;
    }

    public static MacAddress.NetInterface getNetInterface() {
        if (netInterface == null) {
            try {
                // Keeps the last interface it sees unless one named wlan0 turns up; then it stops
                // there. If the list is empty or throws, the value stays null and the next call
                // tries again.
                for (MacAddress.NetInterface ni: MacAddress.getAll()) { 
                    netInterface = ni;
                    if("wlan0".equals(ni.getName())) {
                        break;
                    }
                }
            } catch (Exception ex) {
            }
        }
        return netInterface;
    }

    /**
     * Stays null until setScreenSize is called.
     */
    public static Point getScreenSize() {
        return screenSize;
    }

    public static void setScreenSize(Point aScreenSize) {
        screenSize = aScreenSize;
    }

    public static class CpuInfo {
        private static CpuInfo singleton;

        //PROCESSOR
        private String processor;
        private String bogoMips;
        private String cpuImplementer;
        private String cpuArchitecture;
        private String cpuVariant;
        private String cpuPart;
        private String cpuRevision;
        private String chipRevision;

        //SOC
        private String hardware;
        private String revision;
        private String serial;


        /**
         * The instance is assigned before init runs. If reading /proc/cpuinfo fails, the empty
         * object with all fields null is kept and is never filled later.
         */
        public static CpuInfo getInstance() {
            if (singleton == null) {
                try {
                    singleton = new CpuInfo();
                    singleton.init(Exec.runCommand("cat /proc/cpuinfo"));
                } catch (Throwable ex) {
                }
            }
            return singleton;
        }

        /**
         * Each field stores the whole matching line, label included. When a prefix appears more
         * than once, the last matching line wins. The matches are case-sensitive, so a lowercase
         * "processor" line does not fill processor.
         */
        private void init(String cpuinfo) {
            for (String s : cpuinfo.split("\n")) {
                if (s.startsWith("Processor")) {
                    processor = s;
                } else if (s.startsWith("BogoMips")) {
                    bogoMips = s;
                } else if (s.startsWith("CPU implementer")) {
                    cpuImplementer = s;
                } else if (s.startsWith("CPU architecture")) {
                    cpuArchitecture = s;
                } else if (s.startsWith("CPU variant")) {
                    cpuVariant = s;
                } else if (s.startsWith("CPU part")) {
                    cpuPart = s;
                } else if (s.startsWith("CPU revision")) {
                    cpuRevision = s;
                } else if (s.startsWith("Chip revision")) {
                    chipRevision = s;
                } else if (s.startsWith("Hardware")) {
                    hardware = s;
                } else if (s.startsWith("Revision")) {
                    revision = s;
                } else if (s.startsWith("Serial")) {
                    serial = s;
                }
            }
        }

        /**
         * bogoMips is left out, so equals and hashCode ignore it.
         */
        public String toString() {
            return processor + '|' +
                    cpuImplementer + '|' +
                    cpuArchitecture + '|' +
                    cpuVariant + '|' +
                    cpuPart + '|' +
                    cpuRevision + '|' +
                    chipRevision + '|' +
                    hardware + '|' +
                    revision + '|' +
                    serial;
        }

        /**
         * Two instances count as equal when their toString strings have the same hash code.
         */
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null && getClass() == obj.getClass()) {
                CpuInfo other = (CpuInfo) obj;
                if (other.hashCode() == hashCode()) {
                    result = true;
                }
            }
            return result;
        }

        public int hashCode() {
            return toString().hashCode();
        }

        public String getProcessor() {
            return processor;
        }

        public String getBogoMips() {
            return bogoMips;
        }

        public String getCpuImplementer() {
            return cpuImplementer;
        }

        public String getCpuArchitecture() {
            return cpuArchitecture;
        }

        public String getCpuVariant() {
            return cpuVariant;
        }

        public String getCpuPart() {
            return cpuPart;
        }

        public String getCpuRevision() {
            return cpuRevision;
        }

        public String getChipRevision() {
            return chipRevision;
        }

        public String getHardware() {
            return hardware;
        }

        public String getRevision() {
            return revision;
        }

        public String getSerial() {
            return serial;
        }
    }

    public static class MmcInfo {
        private String cid;
        private String serial;
        private String oemid;
        private String manfid;

        /**
         * The parameter order is cid, serial, manfid, oemid, the same order used by getMmcInfo.
         */
        MmcInfo(String cid, String serial, String manfid, String oemid) {
            this.cid = cid;
            this.serial = serial;
            this.oemid = oemid;
            this.manfid = manfid;
        }

        public String toString() {
            return "cid:" + cid + " serial:" + serial + " manfid:" + manfid + " oemid:" + oemid;
        }

        public String getCid() {
            return cid;
        }

        public String getSerial() {
            return serial;
        }

        public String getManfid() {
            return manfid;
        }

        public String getOemid() {
            return oemid;
        }
    }
}
