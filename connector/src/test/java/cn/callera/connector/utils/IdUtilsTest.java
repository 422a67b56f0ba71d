/*
 * Draws 70000 ids, more than a 16-bit low part holds, and checks that each stays in gate 65536
 * with a low part strictly between 4096 and 65532.
 */
package cn.callera.connector.utils;

import static org.junit.Assert.*;

import org.junit.Test;

public class IdUtilsTest {

	@Test
	public void clientIdsStayInsideTheConfiguredGate() {
		int gateId = IdUtils.getCurrentGateId();
		assertEquals(65536, gateId);
		// 跑满一轮以上，回绕后仍在本网关内
		for (int i = 0; i < 70000; i++) {
			int id = IdUtils.createNewClientId();
			assertEquals(gateId, IdUtils.getGateId(id));
			assertTrue(IdUtils.isSameGate(id));
			assertTrue((id & 0xffff) > 4096 && (id & 0xffff) < 65536 - 4);
		}
		assertFalse(IdUtils.isSameGate(gateId + 65536 + 5000));
	}
}
