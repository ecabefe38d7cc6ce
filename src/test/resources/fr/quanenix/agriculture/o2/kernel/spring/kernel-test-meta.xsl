<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
                xmlns="http://www.springframework.org/schema/beans">
  <xsl:output method="xml" indent="yes"/>
  <xsl:template match="/kernel">
    <beans>
      <xsl:for-each select="text">
        <bean id="{@name}" class="java.lang.String">
          <constructor-arg value="{@value}"/>
        </bean>
      </xsl:for-each>
    </beans>
  </xsl:template>
</xsl:stylesheet>
