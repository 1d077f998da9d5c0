// Stand-in for the purifiers' status layouts: how each device family packs its state into a status report.
package standin.device;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One status layout per device family, little-endian, in the order the app reads it. A flag byte
 * is given as attribute ids by bit index, index 0 = the most significant bit.
 */
public enum StatusLayout {
	/** g/standard: 39 bytes. */
	STANDARD(false),
	/** g/extended: 37 bytes. */
	EXTENDED(false),
	/** g/basic: 20 bytes. */
	BASIC(false),
	/** device/tcl: 18 bytes. */
	TCL(false),
	/** g/plc (Mfresh): 25 bytes; commands are 25-byte PLC frames. */
	PLC(true);

	final boolean plcCommands;
	private final List<int[]> fields = new ArrayList<int[]>();

	private static final int BYTE = 0, SHORT = 1, BITS = 2, ASCII = 3, MAPPED_BIT = 4;

	static {
		STANDARD.b(11).b(7).bits(6, 9).s(65537, 65538, 65539, 65540, 65541, 65550, 65551, 65552, 65553,
				65547, 65547, 65547, 65547, 65549, 65556, 65543, 65555).b(65542).b(10);
		EXTENDED.b(11).b(7).bits(6, 9, 13).s(65537, 65538, 65539, 65540, 65541, 65550, 65551, 65552, 65553,
				65549, 65547, 65548, 65554, 65556, 65543, 65555).b(65542).b(10);
		BASIC.b(11).b(7).bits(6, 9, 12, 13).s(65537, 65538, 65539).b(65544).b(65545).b(65546)
				.s(65540, 65541, 65543).b(65542).b(10);
		TCL.bits(0, 0, 0, 0, 0, 0, 8, 6).mappedBit(0, 7, 11).b(11).b(10).b(65559).s(65541, 65537).b(65560)
				.mappedBit(4, 20, 51).s(65557).b(65544).b(65545).bits(0, 0, 65558).s(131072);
		PLC.b(131073).b(131074).b(131075).ascii(6).b(131076).b(7).b(14).b(10).b(13).b(15).b(131077).b(16)
				.b(131078).b(131079).s(65537).b(131080).b(65544).b(131081).b(65545).b(131088).b(131089)
				.s(65541).b(131092);
	}

	StatusLayout(boolean plcCommands) {
		this.plcCommands = plcCommands;
	}

	/** The family the app is expected to use for a product id. */
	public static StatusLayout forProduct(int productId) {
		switch (productId) {
		case 1000000002:
			return BASIC;
		case 1000000003:
			return EXTENDED;
		case 2000000001:
		case 2000000002:
			return PLC;
		case 2000001000:
			return TCL;
		default:
			return STANDARD;
		}
	}

	private StatusLayout b(int attr) {
		fields.add(new int[] {BYTE, attr});
		return this;
	}

	private StatusLayout s(int... attrs) {
		for (int attr : attrs) {
			fields.add(new int[] {SHORT, attr});
		}
		return this;
	}

	private StatusLayout bits(int... attrsByIndex) {
		int[] f = new int[9];
		f[0] = BITS;
		System.arraycopy(attrsByIndex, 0, f, 1, attrsByIndex.length);
		fields.add(f);
		return this;
	}

	/** A byte with one bit: set when the attribute has valueWhenSet. */
	private StatusLayout mappedBit(int index, int attr, int valueWhenSet) {
		fields.add(new int[] {MAPPED_BIT, attr, index, valueWhenSet});
		return this;
	}

	/** A byte holding '1' or '0'. */
	private StatusLayout ascii(int attr) {
		fields.add(new int[] {ASCII, attr});
		return this;
	}

	/** Whether a status of this layout shows the attribute. */
	boolean shows(int attr) {
		for (int[] f : fields) {
			for (int i = 1; i < (f[0] == BITS ? f.length : 2); i++) {
				if (f[i] == attr && attr != 0) {
					return true;
				}
			}
		}
		return false;
	}

	byte[] encode(Map<Integer, Integer> state) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int[] f : fields) {
			switch (f[0]) {
			case BYTE:
				out.write(value(state, f[1]));
				break;
			case SHORT:
				int v = value(state, f[1]);
				out.write(v);
				out.write(v >> 8);
				break;
			case BITS:
				int flags = 0;
				for (int i = 0; i < 8; i++) {
					if (f[1 + i] != 0 && value(state, f[1 + i]) != 0) {
						flags |= 0x80 >> i;
					}
				}
				out.write(flags);
				break;
			case MAPPED_BIT:
				out.write(value(state, f[1]) == f[3] ? 0x80 >> f[2] : 0);
				break;
			default:
				out.write(value(state, f[1]) != 0 ? '1' : '0');
			}
		}
		return out.toByteArray();
	}

	private static int value(Map<Integer, Integer> state, int attr) {
		Integer v = state.get(attr);
		return v == null ? 0 : v;
	}
}
