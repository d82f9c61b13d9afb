/*
 * Gathers named int constants in the nested Id class, each a distinct value written in hex. As
 * static final ints set to literals, their values are copied by the compiler into any class that
 * reads them, so a changed value takes effect there only after that class is recompiled.
 */
package app.share;

public final class FilterIds {
    public static final class Id {
        /**
         * Values rise with the names in alphabetical order, one step apart except where a value is
         * skipped.
         */
        public static final int amaro = 0x7f0c0000;
        public static final int antique = 0x7f0c0001;
        public static final int beauty_f = 0x7f0c0002;
        public static final int beauty_v = 0x7f0c0003;
        /**
         * The value between beauty_v and bilateral_f is not used here, so the sequence skips one
         * step.
         */
        public static final int bilateral_f = 0x7f0c0005;
        public static final int bilateral_v = 0x7f0c0006;
        public static final int blackcat = 0x7f0c0007;
        public static final int brannan = 0x7f0c0008;
        public static final int brooklyn = 0x7f0c0009;
        public static final int calm = 0x7f0c000a;
        public static final int cool = 0x7f0c000b;
        public static final int crayon = 0x7f0c000c;
        public static final int default_fragment = 0x7f0c000d;
        public static final int default_vertex = 0x7f0c000e;
        public static final int earlybird = 0x7f0c000f;
        public static final int emerald = 0x7f0c0010;
        public static final int evergreen = 0x7f0c0011;
        public static final int freud = 0x7f0c0012;
        public static final int healthy = 0x7f0c0013;
        public static final int hefe = 0x7f0c0014;
        public static final int hudson = 0x7f0c0015;
        public static final int inkwell = 0x7f0c0016;
        public static final int kevin_new = 0x7f0c0017;
        public static final int latte = 0x7f0c0018;
        public static final int lomo = 0x7f0c0019;
        public static final int n1977 = 0x7f0c001a;
        public static final int nashville = 0x7f0c001b;
        public static final int nostalgia = 0x7f0c001c;
        /**
         * The step between nostalgia and oesbeauty is skipped as well.
         */
        public static final int oesbeauty = 0x7f0c001e;
        public static final int oesinput = 0x7f0c001f;
        public static final int pixar = 0x7f0c0020;
        public static final int ps_curve_warm = 0x7f0c0021;
        public static final int rise = 0x7f0c0022;
        public static final int romance = 0x7f0c0023;
        public static final int sakura = 0x7f0c0024;
        public static final int sierra = 0x7f0c0025;
        public static final int sketch = 0x7f0c0026;
        public static final int skinwhiten = 0x7f0c0027;
        public static final int suger_tablets = 0x7f0c0028;
        public static final int sunrise = 0x7f0c0029;
        public static final int sunset = 0x7f0c002a;
        public static final int sutro = 0x7f0c002b;
        public static final int sweets = 0x7f0c002c;
        public static final int tender = 0x7f0c002d;
        public static final int toaster2_filter_shader = 0x7f0c002e;
        public static final int valencia = 0x7f0c002f;
        public static final int walden = 0x7f0c0030;
        public static final int warm = 0x7f0c0031;
        public static final int whitecat = 0x7f0c0032;
        /**
         * All values share the upper part 0x7f0c and differ only in the low part, which ends here
         * at 0x33.
         */
        public static final int xproii_filter_shader = 0x7f0c0033;
    }
}
